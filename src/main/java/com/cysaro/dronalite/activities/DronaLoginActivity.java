/*
 * Hosts a login screen that, as soon as it is created, hands off to ThirdPartyLoginActivity in
 * webview mode and finishes itself. It also holds an email login flow. A click on the continue
 * button validates the email and terms checkbox, and UserAuthTask then posts a JSON body off the
 * UI thread. The reply is parsed by handleAuthResponse, which shows error dialogs or routes to the
 * password, third-party or channel-list screens. The shared email field is written during
 * validation and when the body is built, and read when navigating. A Google sign-in result is
 * turned into a signed JWT, and a local receiver, registered on resume and unregistered on
 * destroy, finishes the screen on two broadcast actions.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.Utils.ValidationUtils;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.icicipru.iSmartQuotes.R;

import app.db.LocalDataStore;
import app.helpers.ClickBinder;
import app.storage.AppConfig;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Handles clicks for the continue button, the terms links and the checkbox frame through onClick,
 * which switches on the view id.
 */
public class DronaLoginActivity extends AbstractAppPauseActivity implements View.OnClickListener {

	// UI Elements
	private RelativeLayout loginFormLayout;
	private EditText emailEditText;
	private GifImageView loadingGif;
	private CheckBox termsCheckBox;
	private TextView termsText;

	// Service objects for API
	private JsonServices apiService;

	private static final String LOG_TAG = DronaLoginActivity.class.getSimpleName();

	// Finish activity receiver object.
	private FinishReceiver finishReceiver;

	/**
	 * Assigned in onResume from the pause_resume_info_Pref file and then handed to
	 * Utils.handleAppResume.
	 */
	SharedPreferences prefs;

	/**
	 * Finishes the owning activity on either of two local broadcast actions. The activity field is
	 * set in onCreate right after construction and must be set before onResume registers the
	 * receiver, or onReceive would dereference null.
	 */
	private class FinishReceiver extends BroadcastReceiver {
		DronaLoginActivity activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this branch guards finish with a try and logs the failure. The close-app branch
			// below also sets a fade transition before finishing.
			if (intent.getAction().equals("finish_testimonial")) {
				try{
					activity.finish();
				}
				catch (Exception e){
					activity.logError(e, "MyReceiver");
				}
			}

			if (intent.getAction().equals("finish_all_activities_close_app")) {
				activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
				activity.finish();
			}
		}
	}

	// Activity objects
	int GOOGLE_SIGN_IN_REQUEST_CODE = 1011;
	/**
	 * Holds the activity itself, so the toasts, resources and static navigation below run against
	 * this screen rather than the application context.
	 */
	Context context = this;

	MaterialDialog.Builder loginDialogBuilder;
	MaterialDialog locationDialog;

	/**
	 * Passes an empty first argument and a short JSON built from msg to Utils.runTaskWithView,
	 * together with the loading gif. The Google sign-in path sends its JWT through here.
	 */
	public void showMessage(String msg){
		Utils.runTaskWithView(this, "", Utils.buildShortJson(this, msg), loadingGif);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.logWithLevel("e", LOG_TAG, "onCreate: DronaLoginActivity Initiated");
		setContentView(R.layout.activity_drona_login_open);
		// The receiver is created here, but it is only registered in onResume through
		// onLoadFailed.
		finishReceiver = new FinishReceiver();
		finishReceiver.activity = this;

		try {
			Intent thirdPartyIntent = new Intent(DronaLoginActivity.this, ThirdPartyLoginActivity.class);
			thirdPartyIntent.putExtra("signupusing", "webview");
			thirdPartyIntent.putExtra("third_party_login_url", "https://portal.example/index.html");
			thirdPartyIntent.putExtra("third_party_callback_url", "https://portal.example/callback.html");
			// Forwards the caller's logout_user_key flag, defaulting to false, so the next screen
			// can tell a logout-driven launch apart.
			thirdPartyIntent.putExtra("logout_user_key",getIntent().getBooleanExtra("logout_user_key",false));
			startActivity(thirdPartyIntent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			// Finishing right after startActivity takes this screen off the back stack, so back
			// from the third-party screen does not return here.
			finish();

		}catch (Exception e){
			logError(e,"onCreate");
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Google sign-in request code, 1011, is handled here. Other codes go only to the
		// superclass.
		if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
			loadingGif.setVisibility(View.VISIBLE);
			try {
				// Parsing the account from the result intent can throw. The catch below hides the
				// gif again so the spinner is not left showing.
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				handleGoogleSignInResult(task);
			} catch (Exception e) {
				loadingGif.setVisibility(View.GONE);
				Utils.logException(e, "onActivityResult", "DronaLoginActivity");
			}
		}
	}

	private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			// getResult rethrows a failed sign-in as ApiException, which is caught below to log
			// the status code, hide the spinner and show a toast.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);

			String userEmail = account.getEmail();
			String userName = account.getGivenName();

			// Builds an HS256-signed token whose claims are the account email, the given name,
			// type google and action login. The token is then handed to showMessage.
			String jwtToken = Jwts.builder()
					.setHeaderParam("typ","JWT")
					.setHeaderParam("alg","HS256")
					.claim("iss", "YOUR_ISSUER_ID")
					.claim("user_email", userEmail)
					.claim("user_name", userName)
					.claim("type", "google")
					.claim("action", "login")
					.signWith(SignatureAlgorithm.HS256, "YOUR_JWT_SECRET".getBytes())
					.compact();

			showMessage(jwtToken);
		} catch (ApiException e) {
			Log.w("ddd", "signInResult:failed code=" + e.getStatusCode());
			loadingGif.setVisibility(View.GONE);
			Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		Utils.logWithLevel("e", LOG_TAG, "onResume: DronaLoginActivity onResume called");
		// The app timer starts on each resume. It is paired with sendTimeSpentOnScreenSleep in
		// onPause.
		Utils.startAppTimer();
		// Despite the name, this registers finishReceiver for the two finish actions. It runs on
		// every resume.
		onLoadFailed();

		prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);

		Utils.handleAppResume(this, prefs);
	}

	@Override
	protected void onPause() {
		// Reports time on screen before the superclass pause runs.
		Utils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver before super.onDestroy, balancing the registration done in
		// onResume.
		Utils.unregisterLocalReceiver(this, finishReceiver);

		super.onDestroy();
	}

	// Registers the receiver for the finish broadcasts
	private void onLoadFailed() {
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1);
		filter.addAction("finish_testimonial");
		filter.addAction("finish_all_activities_close_app");

		Utils.registerLocalReceiver(this, filter, finishReceiver);

	}

	private void onLoadStarted() {
		email = Utils.getTrimmedText(emailEditText);

		// The blank check reads the raw text, while the format check uses the trimmed copy stored
		// in email.
		if (ValidationUtils.isBlank(emailEditText.getText().toString())) {
			String validationCannotBeBlank = getResources().getString(R.string.email_cannot_b_empty);

			showErrorDialog(emailEditText, validationCannotBeBlank);
		}  else if (!ValidationUtils.isEmail(email)) {

			String customizedLoginEmailValidation = getString(
					R.string.customized_login_invalid_email,
					getString(R.string.invalid_email));

			showErrorDialog(emailEditText, customizedLoginEmailValidation);

		} else if (!termsCheckBox.isChecked()){
			showErrorDialog(emailEditText, getResources().getString(R.string.terms_condition_message));
		}else {
			new UserAuthTask().execute();
			emailEditText.setEnabled(false);
			termsCheckBox.setEnabled(false);
		}
	}


	/**
	 * Runs the user-auth request. onPreExecute blocks input and shows the spinner on the UI
	 * thread, doInBackground performs the network call, and onPostExecute passes the string result
	 * on to handleAuthResult.
	 */
	private class UserAuthTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			applySecureFlag();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
			loginFormLayout.setVisibility(View.GONE);
			loadingGif.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(Void... params) {
			// Stays empty if the request throws. handleAuthResponse then fails to parse it and
			// shows the something-went-wrong dialog.
			String result = "";

			try {
				if (!Utils.isNetworkAvailable(getApplicationContext())) {
					enableInputsOnUiThread();
					// A sentinel string that handleAuthResult compares with exact case to choose
					// the no-connectivity message.
					result = "offline";
				} else {
					// The body comes from checkStoragePermission, which also refreshes the email
					// field from the input. The endpoint name and the 9065 value are passed
					// through to JsonServices as given.
					result = apiService.sendApiRequest(checkStoragePermission(), "getuserauth.aspx", 9065);
				}

			} catch (Exception e) {
				enableInputsOnUiThread();
				logError(e, "UserAuthetication:doInBackground");
			}

			return result;
		}

		/**
		 * doInBackground runs off the main thread, so re-enabling the views is posted to the UI
		 * thread.
		 */
		private void enableInputsOnUiThread(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					emailEditText.setEnabled(true);
					termsCheckBox.setEnabled(true);
				}
			});
		}

		@Override
		protected void onPostExecute(String result) {
			handleAuthResult(result);
		}

		/**
		 * Dispatches on the result. An exact "offline" shows the no-connectivity dialog, and a
		 * value equal to "timedout" in any case shows the timeout dialog. Anything else is parsed
		 * as JSON. In each case the form is restored one second later, and the catch restores it
		 * at once and shows the timeout message.
		 */
		protected void handleAuthResult(String result) {
			super.onPostExecute(result);
			enableInputsOnUiThread();

			try {
				if (result != null && result.equals("offline")) {
					showErrorDialog(emailEditText,
							getResources().getString(R.string.no_connectivity));
				} else if (result != null && result.equalsIgnoreCase("timedout")) {
					showErrorDialog(emailEditText, getResources().getString(R.string.connection_timeout_exception));
				} else {
					// Pass the result to handle for further actions
					handleAuthResponse(result);
				}

				// Restore the login form after a short delay
				Handler handler = new Handler();
				// The 1000 ms delay keeps the spinner up briefly before clickability and the form
				// come back. requestStoragePermission undoes applySecureFlag.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						requestStoragePermission();
						loadingGif.setVisibility(View.GONE);
						loginFormLayout.setVisibility(View.VISIBLE);
					}
				}, 1000);

			} catch (Exception e) {
				logError(e, "UserAuthetication: onPost");
				requestStoragePermission();
				loadingGif.setVisibility(View.GONE);
				loginFormLayout.setVisibility(View.VISIBLE);
				showErrorDialog(emailEditText, getResources().getString(R.string.connection_timeout_exception));
			}
		}
	}

	// Authentication callback and other helper methods
	private boolean loginEnabled = true;
	String email = "";

	/**
	 * Reads the JSON reply. A resp key takes priority: 0 or 1 shows a server error, 100 shows an
	 * invalid-client message with the app name, 2 or 7 shows the lock or deactivated case, and 10
	 * shows the register message. Other resp values do nothing. Without resp, an auth_type key
	 * routes through navigateByAuthType, a channel_list key goes to handleChannelList, and
	 * anything else shows the server error.
	 */
	private void handleAuthResponse(String response) {

		try {
			JSONObject jsonResp = new JSONObject(response);
			// Lock state is reset on each parsed reply, before any branch might report a new lock.
			AppUiUtils.resetLockState();

			if (jsonResp.has("resp")) {

				String authResult = jsonResp.optString("resp");
				if (authResult.equalsIgnoreCase("0") || authResult.equalsIgnoreCase("1")) {
					String appEmailId = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
					String server_error_msg = getResources().getString(R.string.msgbox_description_server_error);
					// An empty support email from the app metadata falls back to the default
					// support id string appended to the message.
					if (appEmailId.isEmpty() || appEmailId.equals("")) {
						server_error_msg += getResources().getString(R.string.default_support_id);
					} else {
						server_error_msg += appEmailId;
					}
					showErrorDialog(emailEditText, server_error_msg);
				} else if (authResult.equalsIgnoreCase("100")) {
					String appEmailId = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
					String server_error_msg = String.format(getResources().getString(R.string.invalid_clint_message), getResources().getString(R.string.app_name));
					if (appEmailId.isEmpty() || appEmailId.equals("")) {
						server_error_msg += getResources().getString(R.string.default_support_id);
					} else {
						server_error_msg += appEmailId;
					}
					showErrorDialog(emailEditText, server_error_msg);
				} else if (authResult.equalsIgnoreCase("2") || authResult.equalsIgnoreCase("7")) {

					// A sub_code of AL records the lock message, info URL, image URL and button
					// text. It then shows a dialog fragment built from the stored account-lock
					// data. Any other sub_code is treated as deactivation.
					if(jsonResp.optString("sub_code").equals("AL")){
						//Application Locked
						AppUiUtils.reportAccountLock(jsonResp.optString("lock_msg"),
								jsonResp.optString("info_url"),
								jsonResp.optString("img_url"),
								jsonResp.optString("action_button_text"));

						AppUiUtils.createFragment(LocalDataStore.getInstance().getAccountLock()).show(getSupportFragmentManager(), "account_lock_dialog");

					}else{
						//Application Deactivated
						String server_error_msg = context.getResources().getString(R.string.user_account_deactivated);
						showErrorDialog(emailEditText, server_error_msg);
					}

				}else if (authResult.equalsIgnoreCase("10")) {
					String serverMessage = getResources().getString(R.string.msgbox_description_register);
					String appEmailId = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
					if (appEmailId.isEmpty() || appEmailId.equals("")) {
						serverMessage += getResources().getString(R.string.default_support_id);
					} else {
						serverMessage += appEmailId;
					}
					showErrorDialog(emailEditText, serverMessage);
				}

			} else if (jsonResp.has("auth_type")) {
				// Passes the trimmed email stored by validation and a freshly trimmed copy of the
				// field. The second is used only as the email_to_show extra.
				navigateByAuthType(jsonResp, context, email, emailEditText.getText().toString().trim());
			}else if(jsonResp.has("channel_list")){
				handleChannelList(jsonResp);
			}else {
				String appEmailId = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
				String server_error_msg = getResources().getString(R.string.msgbox_description_server_error);
				if (appEmailId.isEmpty() || appEmailId.equals("")) {
					server_error_msg += getResources().getString(R.string.default_support_id);
				} else {
					server_error_msg += appEmailId;
				}
				showErrorDialog(emailEditText, server_error_msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showErrorDialog(emailEditText, getResources().getString(R.string.something_went_wrong));
		}
	}

	/**
	 * With more than one channel, the whole array and the email are sent to ChannelListActivity.
	 * With exactly one, that entry is fed back into handleAuthResponse, so
	 * {"channel_list":[{"auth_type":"DHQ"}]} is handled like a top-level DHQ reply. An empty array
	 * shows a toast, and a JSON error is only printed.
	 */
	private void handleChannelList(JSONObject jsonResp) {
		try {
			JSONArray jsonArray = jsonResp.getJSONArray("channel_list");
			if(jsonArray.length() > 0){
				if(jsonArray.length() > 1){
					Intent channelListIntent = new Intent(DronaLoginActivity.this, ChannelListActivity.class);
					channelListIntent.putExtra("channel_list", jsonArray.toString());
					channelListIntent.putExtra("email", email);
					channelListIntent.putExtra("email_to_show", emailEditText.getText().toString().trim());
					startActivity(channelListIntent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}else{
					String authResult = jsonArray.optJSONObject(0).toString();
					handleAuthResponse(authResult);
				}
			}else{
				Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static so other screens can reuse it, but the context must be an Activity because it is cast
	 * for the intent action and the transition. DHQ opens PasswordActivity, EIdP opens
	 * ThirdPartyLoginActivity with the login and callback URLs from the reply, and any other type
	 * shows an unknown-authentication toast. Offline access is recorded before the branch,
	 * whatever the type.
	 */
	public static void navigateByAuthType(JSONObject jsonResp, Context context, String email, String emailId){
		String authType = jsonResp.optString("auth_type");
		LocalDataStore.getInstance().recordOfflineAccess(context.getApplicationContext(), 1, true);
		if (authType.equalsIgnoreCase("DHQ")){
			Intent passwordIntent = new Intent(context, PasswordActivity.class);
			passwordIntent.putExtra("email", email);
			passwordIntent.putExtra("email_to_show", emailId);
			if(jsonResp.has("app_name"))
				passwordIntent.putExtra("app_name", jsonResp.optString("app_name"));
			if(jsonResp.has("app_logo")){
				JSONObject zipAppLogo = jsonResp.optJSONObject("app_logo");
				// The logo prefers the xxhdpi entry and uses xhdpi only when xxhdpi is absent.
				if(zipAppLogo.has("xxhdpi")){
					passwordIntent.putExtra("app_logo", zipAppLogo.optString("xxhdpi"));
				}else{
					passwordIntent.putExtra("app_logo", zipAppLogo.optString("xhdpi"));
				}
			}
			if(jsonResp.has("app_splash")){
				JSONObject zipSplashLogo = jsonResp.optJSONObject("app_splash");
				int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
				// Picks the splash entry by screen density using the platform thresholds of 120,
				// 160 and 240 dpi. For example, 213 dpi maps to hdpi and 480 dpi maps to xhdpi,
				// since there is no larger bucket.
				if(densityDpi <= DisplayMetrics.DENSITY_LOW){
					passwordIntent.putExtra("app_splash", zipSplashLogo.optString("ldpi"));
				}else if(densityDpi <= DisplayMetrics.DENSITY_MEDIUM){
					passwordIntent.putExtra("app_splash", zipSplashLogo.optString("mdpi"));
				}else if(densityDpi <= DisplayMetrics.DENSITY_HIGH){
					passwordIntent.putExtra("app_splash", zipSplashLogo.optString("hdpi"));
				}else{
					passwordIntent.putExtra("app_splash", zipSplashLogo.optString("xhdpi"));
				}
			}
			Activity activity = (Activity) context;
			// A launch through the microapp shortcut action is carried forward with its app id and
			// a shortcut_click flag, so the next screen can keep opening that app.
			if(activity.getIntent().getAction() != null && activity.getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")){
				passwordIntent.setAction("shortcut_open_microapp");
				passwordIntent.putExtra("shortcut_app_id", activity.getIntent().getStringExtra("shortcut_app_id"));
				passwordIntent.putExtra("shortcut_click", true);
			}
			passwordIntent.putExtra("channel_name", jsonResp.optString("channel_name"));
			context.startActivity(passwordIntent);
			activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}else if(authType.equalsIgnoreCase("EIdP")){
			Intent thirdPartyIntent = new Intent(context, ThirdPartyLoginActivity.class);
			Activity activity = (Activity) context;
			if(activity.getIntent().getAction() != null && activity.getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")){
				thirdPartyIntent.setAction("shortcut_open_microapp");
				thirdPartyIntent.putExtra("shortcut_app_id", activity.getIntent().getStringExtra("shortcut_app_id"));
				thirdPartyIntent.putExtra("shortcut_click", true);
			}
			thirdPartyIntent.putExtra("signupusing", "webview");
			if(jsonResp.has("login_url"))
				thirdPartyIntent.putExtra("third_party_login_url", jsonResp.optString("login_url"));
			if(jsonResp.has("callback_url"))
				thirdPartyIntent.putExtra("third_party_callback_url", jsonResp.optString("callback_url"));
			thirdPartyIntent.putExtra("channel_name", jsonResp.optString("channel_name"));
			context.startActivity(thirdPartyIntent);
			activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.unknown_authentication_type), Toast.LENGTH_SHORT).show();
		}
	}

	// Builds the user auth request body
	private String checkStoragePermission() {

		JSONObject returnObj = new JSONObject();

		try {

			// Reassigns the shared email field from the trimmed input, so the value sent to the
			// server is the same one later passed to the next screens.
			email = Utils.getTrimmedText(emailEditText);

			returnObj.put("user_email", email);
			returnObj.put("channel_name", "drona5_team1496");

		} catch (Exception exception) {

			logError(exception, "getUserAuthJson");

		}

		return returnObj.toString();
	}
	/**
	 * Shows an info dialog sized to the current display width and height. OK returns focus to the
	 * given field before dismissing, while the close area only dismisses. Failures are logged, not
	 * rethrown.
	 */
	private void showErrorDialog(final EditText editText, String msg) {
		try {

			final MessageDialog dialog = new MessageDialog(DronaLoginActivity.this, android.R.style.Theme_Dialog);
			final int initialWidth = getWindowManager().getDefaultDisplay().getWidth();
			final int initialHeight = getWindowManager().getDefaultDisplay().getHeight();
			dialog.showMessage(null, null, msg, getResources().getString(R.string.msgbox_title_Info), true, initialWidth, initialHeight);

			ClickBinder.bind(dialog.getOkButton(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editText.requestFocus();
					dialog.dismiss();
				}
			});

			ClickBinder.bind(dialog.getCloseSectionLayout(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		} catch (Exception exception) {
			logError(exception, "showMessageForEditText");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.continue_button_section:
				onLoadStarted();
				break;
			case R.id.termsAndConditionsMainlay:
			case R.id.terms_and_conditions:
				Intent actionButtonIntent = new Intent(DronaLoginActivity.this, ActionButtonWebview.class);
				actionButtonIntent.putExtra("tnc",true);
				// The channel literal is non-empty, so the privacy URL carrying the chan_name
				// query is the one chosen.
				actionButtonIntent.putExtra("url", !"drona5_team1496".isEmpty() ? "https://build.example/privacy?chan_name=drona5_team1496" : "https://build.example/privacy");
				actionButtonIntent.putExtra("title",getResources().getString(R.string.terms_and_conditions));
				actionButtonIntent.putExtra("actionbuttonscreentype", 1);
				startActivity(actionButtonIntent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			case R.id.fl_term_condition_checkbox:
				// Tapping the frame around the checkbox toggles it, which gives a larger touch
				// target than the box itself.
				if(termsCheckBox.isChecked()){
					termsCheckBox.setChecked(false);
				}else{
					termsCheckBox.setChecked(true);
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1999:
				// Only request code 1999 is inspected. The first coarse-location entry decides the
				// outcome: granted does nothing, denied with a rationale available shows a dialog
				// from loginDialogBuilder, and then the method returns without calling the
				// superclass. If no such entry is present, control falls through to the default
				// case.
				for (int index = 0; index < permissions.length; index++) {
					switch (permissions[index]) {
						case android.Manifest.permission.ACCESS_COARSE_LOCATION:
							if (grantResults.length > 0 && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
								// Granted, nothing to do
							} else if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
								locationDialog = loginDialogBuilder.build();
								locationDialog.show();
							}
							return;
						default:
							break;
					}
				}
				// No location permission in the result: fall through to the base class
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Static helper for any activity. Both the OK button and the close area dismiss the dialog and
	 * then finish the given activity.
	 */
	public static void showFinishDialog(String title, String content, Activity activity) {
		final MessageDialog dialog = new MessageDialog(activity, android.R.style.Theme_Dialog);
		dialog.showMessage(null, null, content, title, true,
				activity.getWindowManager().getDefaultDisplay().getWidth(),
				activity.getWindowManager().getDefaultDisplay().getHeight());

		ClickBinder.bind(dialog.getOkButton(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.finish();
			}
		});

		ClickBinder.bind(dialog.getCloseSectionLayout(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// On first run, back also broadcasts the close-app action so that any registered receiver,
		// including this screen's own, finishes its activity.
		if (AppConfig.isFirstRun){
			Utils.sendLocalBroadcast("finish_all_activities_close_app", DronaLoginActivity.this, null);
		}
		super.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A true finishTestimonial extra finishes this screen. It then posts at most one
		// notification: deactivated if an offer was shown, otherwise license expired if the
		// license is invalid.
		if(intent.hasExtra("finishTestimonial")){
			if(intent.getExtras().getBoolean("finishTestimonial", false)){
				finish();
				if(AppState.getInstance().isOfferShown()){
					String server_error_msg = context.getResources().getString(R.string.user_account_deactivated);
					NotificationHelper.sendNotification(DronaLoginActivity.this, getResources().getString(R.string.Deactivated), server_error_msg, 18, 0, false, "");
				}else if(!AppState.getInstance().isLicenseValid()){
					NotificationHelper.sendNotification(DronaLoginActivity.this, getResources().getString(R.string.licenseexpired), getResources().getString(R.string.content_delivery_licence_expired), 18, 0, false, "");
				}
			}


		}

	}

	// Makes the login form clickable again
	private void requestStoragePermission() {
		// Called one second after a request completes, or at once when handling fails, to undo
		// applySecureFlag on the same three views.
		emailEditText.setClickable(true);
		loginFormLayout.setClickable(true);

		termsText.setClickable(true);
	}

	// Blocks clicks on the login form while the request runs
	private void applySecureFlag() {
		// Called from onPreExecute. requestStoragePermission restores these exact three views
		// afterwards.
		emailEditText.setClickable(false);
		loginFormLayout.setClickable(false);
		termsText.setClickable(false);
	}

	// Standardized method for logging exceptions.
	void logError(Exception e, String methodName) {
		// Tags each logged exception with this class name and the given method label.
		Utils.logException(e, methodName, "DronaLoginActivity");
	}
}
