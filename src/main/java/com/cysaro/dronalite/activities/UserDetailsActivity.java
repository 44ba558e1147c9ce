/*
 * Shows the signed-in user's profile (name, email, designation, about text and picture), lets the
 * user edit it, and then moves on to a home screen or closes. onCreate fills the fields from the
 * cached user in AppState, then runs GetUserInfoTask to refresh them from the server unless the
 * migrateInfoPref flag is set. The footer button's label acts as state: the text watchers or a
 * newly cropped image switch it to "submit", and onClick reads the label to choose between sending
 * changes and moving on. A new picture goes through the gallery (request 2000), then
 * ImageCropperActivity (cropRequestCode), then UploadImageTask, which either starts
 * ProfileUpdateTask or navigates. ProfileUpdateTask sends the text fields and calls gotoNextScreen
 * on any parseable reply.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.icicipru.iSmartQuotes.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.helpers.ClickBinder;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import app.storage.AppConfig;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Only the footer button is bound to this listener, through ClickBinder in setupViews, so onClick
 * handles a single view id.
 */
public class UserDetailsActivity extends AbstractAppPauseActivity implements View.OnClickListener {
	Button submitButton;
	Typeface lightFont, condensedBoldFont;
	TextView title, clickToUploadPictureTextView;
	EditText name, email, desig, aboutme;
	JsonServices apiClient;

	/**
	 * Holds the picked image path: first the path resolved from the gallery result, then the raw
	 * "bitmap" extra from the cropper. UploadImageTask opens it as a file and takes the text after
	 * its last dot as the image type.
	 */
	private String selectedImagePath = "";

	CircleImageView civ_user_profile;

	private GifImageView progressBar;
	SharedPreferences pauseResumePrefs;
	Intent nextIntent;
	/**
	 * These task references are kept so onClick can check the profile update task's status before
	 * starting another run.
	 */
	GetUserInfoTask userInfoTask;
	ProfileUpdateTask profileUpdateTask;
	UploadImageTask imageUploadTask;
	private FinishReceiver finishReceiver;
    /**
     * detailsChanged is set by the name and designation watchers and recomputed by UploadImageTask
     * against the stored user. imagePicked is set after a successful crop and cleared as soon as
     * the upload starts, so a later tap sends only the text fields.
     */
    private boolean detailsChanged = false, imagePicked = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is reported with code 9085 and swallowed, which can leave the
		// screen partly built.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.user_details);
			AppState.getInstance().getMeta()
					.getApplicationVO();
			AppUiUtils.applyStatusBarColor(UserDetailsActivity.this);
			// Phones are locked to portrait; tablets keep following the device rotation.
			if (!getResources().getBoolean(R.bool.isTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			apiClient = new JsonServices(this);
			EncryptedDbHelper
					.getInstance(UserDetailsActivity.this);
			finishReceiver = new FinishReceiver();
			Utils.createDirectory(UserDetailsActivity.this,
					"/dhq/Images/ProfileImages");
			// setupViews must run before the branch below, because that branch reads and restyles
			// submitButton.
			setupViews();
			Utils.startAppTimer();
			AppState.getInstance().setTitle(
					LocalDataStore.getInstance().getUserId(
							AppState.getInstance().getDeviceId(this)));
			// With the migration flag set there is no server fetch and the button starts as
			// "skip", so a tap moves straight on once the name is not blank.
			if (isMigrated()) {
				if(!submitButton.getText().equals(getResources().getString(R.string.skip))) {
					submitButton.setText(getResources().getString(R.string.skip));
					submitButton.setTextColor(Color.BLACK);
					submitButton.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
				}
			} else {
				userInfoTask = new GetUserInfoTask(this);
				userInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			// A missing openByUser extra counts as false here, so the "clear_top" local broadcast
			// goes out unless the caller explicitly passed true.
			if (!getIntent().getExtras().getBoolean("openByUser",false)) {
				Utils.sendLocalBroadcast("clear_top", this, null);
			}
		} catch (Exception ex) {
			Utils.reportError(
					9085,
					"Error in UserDetailsActivity :" + ex.toString(),
					AppState.getInstance().getDeviceId(this), this, ex);
		}
	}

	/**
	 * Fonts and view lookups come first because everything below styles or fills those views. The
	 * cached user from AppState fills the fields before any watcher is attached.
	 */
	private void setupViews() {
		lightFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
		condensedBoldFont = Typeface.createFromAsset(getAssets(),
				"robotocondensedbold.ttf");
		submitButton = (Button) findViewById(R.id.btnSubmit);
		title = (TextView) findViewById(R.id.title);
		clickToUploadPictureTextView = (TextView) findViewById(R.id.txtClickToUploadPicture);
		name = (EditText) findViewById(R.id.txtName);
		email = (EditText) findViewById(R.id.txtEmail);
		desig = (EditText) findViewById(R.id.txtDesig);
		aboutme = (EditText) findViewById(R.id.txtAboutme);
		civ_user_profile = (CircleImageView) findViewById(R.id.civ_profile_image);
		progressBar = (GifImageView) findViewById(R.id.progressbar);
		submitButton.setTypeface(condensedBoldFont);
		title.setTypeface(lightFont);
		clickToUploadPictureTextView.setTypeface(lightFont);
		name.setTypeface(lightFont);
		email.setTypeface(lightFont);
		desig.setTypeface(lightFont);
		aboutme.setTypeface(lightFont);
		// These setText calls run before the watchers are added further down, so the initial fill
		// does not switch the button to "submit".
		email.setText(AppState.getInstance().getMeta().getUserVO()
				.getEmailID());
		name.setText(AppState.getInstance().getMeta().getUserVO().getName());
		desig.setText(AppState.getInstance().getMeta().getUserVO()
				.getDesignation());
		aboutme.setText(AppState.getInstance().getMeta().getUserVO().getUser_about());
		Utils.logWithLevel("d","Inside Init uid = ", LocalDataStore.getInstance()
				.getUserId(AppState.getInstance().getDeviceId(getApplicationContext())));

		// The stored image URL is loaded only when it is neither empty nor "NA" (any case).
		// Otherwise the view keeps whatever image the layout gives it.
		if (!AppState.getInstance().getMeta().getUserVO()
				.getUser_profile_image().equals("")
				&& !AppState.getInstance().getMeta().getUserVO()
						.getUser_profile_image().equalsIgnoreCase("NA")) {
			Glide.with(this).load(AppState.getInstance().getMeta().getUserVO()
							.getUser_profile_image()).diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(civ_user_profile);
		}
		civ_user_profile.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Routes taps on the footer button to this activity's onClick.
		ClickBinder.bind(submitButton, UserDetailsActivity.this);
		name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			// Any edit to the name marks the details as changed and restyles the button as
			// "submit" (white text, save selector), which onClick later reads by its label.
			@Override
			public void afterTextChanged(Editable arg0) {
				detailsChanged = true;
				submitButton.setText(getResources().getString(R.string.submit));
				submitButton.setTextColor(Color.WHITE);
				submitButton.setBackgroundResource(R.drawable.video_screen_footer_save_btn_selector);
			}
		});
		desig.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Same switch as for the name: a designation edit marks the details changed and
				// turns the button into "submit".
				detailsChanged = true;
				submitButton.setText(getResources().getString(R.string.submit));
				submitButton.setTextColor(Color.WHITE);
				submitButton.setBackgroundResource(R.drawable.video_screen_footer_save_btn_selector);
			}
		});
		aboutme.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			// Unlike the name and designation watchers, this one only switches the button to
			// "submit" and leaves detailsChanged as it is.
			@Override
			public void afterTextChanged(Editable arg0) {
				submitButton.setText(getResources().getString(R.string.submit));
				submitButton.setTextColor(Color.WHITE);
				submitButton.setBackgroundResource(R.drawable.video_screen_footer_save_btn_selector);
			}
		});

		// pickImage runs for every touch event this listener receives. Returning false leaves the
		// touch unconsumed.
		civ_user_profile.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				pickImage();
				return false;
			}
		});
	}

	/**
	 * With read permission granted it opens the gallery under request code 2000, and
	 * onActivityResult turns that result into a crop step. Without permission it asks for it, and
	 * onRequestPermissionsResult reopens the gallery if the first result is granted.
	 */
	private void pickImage() {
		if (hasStoragePermission()) {
			try {
				Intent pictureActionIntent;
				pictureActionIntent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pictureActionIntent, 2000);
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(this, "No apps found to perform this action",
						Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT)
						.show();
			}
			// AppConfig.isOffline is set after the launch attempt, whether or not an activity was
			// found.
			AppConfig.isOffline = true;
		} else {
			requestStoragePermission();
		}
	}


	/**
	 * Checks only READ_EXTERNAL_STORAGE; the write permission is never consulted here.
	 */
	private boolean hasStoragePermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			return true;
		} else
			return false;
	}

	private void requestStoragePermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.READ_EXTERNAL_STORAGE)) {
			ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		// Both requests use code 23, so onRequestPermissionsResult cannot tell them apart and acts
		// on whichever reply arrives with its first result granted.
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
				23);
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				23);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults){
		switch (requestCode) {
			case 23:
				// An empty grantResults array, which Android delivers when the request is
				// interrupted, leads to nothing; so does a denial.
				if (grantResults.length >  0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					try {
						Intent pictureActionIntent = new Intent(
								Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(pictureActionIntent, 2000);
					} catch (Exception ex) {
						Toast.makeText(this, getResources().getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
					}
				}
				// Request codes other than 23 fall out of the switch without any action.
				return;
		}
	}

	/**
	 * Branches on requestCode and on data being non-null; resultCode is not read. Any failure is
	 * shown as a toast, and super is still called afterwards.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Bitmap bitmap = null;
			AppConfig.isOffline = true;
			Uri selectedImage = null;

			String imagePath;

			switch (requestCode) {
				// The cropper returns a URI string in the "bitmap" extra. It is resolved to a file
				// path for decoding, while selectedImagePath keeps the raw string for the upload.
				case cropRequestCode:
					if (data != null) {
						imagePath = Utils.getRealPathFromUri(Uri.parse(data.getExtras().getString("bitmap")), this);
						selectedImagePath = data.getExtras().getString("bitmap");

						// The stream is closed right after decoding; the decoded bitmap is cropped
						// to a circle for the preview only.
						FileInputStream fis = new FileInputStream(imagePath);
						bitmap = BitmapFactory.decodeStream(fis);
						fis.close();
						civ_user_profile.setImageBitmap(Utils.cropBitmapToCircle(bitmap));
            // Setting imagePicked and switching the button to "submit" is what makes the next tap
            // upload the image before any text update.
            imagePicked =true;
						submitButton.setText(getResources().getString(R.string.submit));
						submitButton.setTextColor(Color.WHITE);
						submitButton.setBackgroundResource(R.drawable.video_screen_footer_save_btn_selector);
					}
					break;
				// A gallery result is resolved to a file path and passed to ImageCropperActivity
				// under "uri". Its answer comes back through the cropRequestCode case above. A
				// result without a data string does nothing.
				case 2000:
					if (data != null) {
						if (data.getDataString() != null) {
							selectedImage = Uri.parse(data.getDataString());
							selectedImagePath = Utils.getRealPathFromUri(selectedImage, UserDetailsActivity.this);
							Intent cropIntent = new Intent(this, ImageCropperActivity.class);
							cropIntent.putExtra("uri", selectedImagePath);
							startActivityForResult(cropIntent, cropRequestCode);

						}
					}
					break;
			}
		} catch (Exception ex) {
			Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The button label decides the action. With "submit", a blank name shows an error, an
		// image upload takes priority, and otherwise the text fields are sent. With "skip", only a
		// non-blank name is required before gotoNextScreen.
		switch (v.getId()) {
			case R.id.btnSubmit: {
				if (submitButton.getText().toString().equals(getResources().getString(R.string.submit))) {
					if (isBlank(name.getText().toString())) {
						showValidationError(name, getResources().getString(
								R.string.name_cannot_b_empty));
					} else if (imagePicked) {
						imageUploadTask = new UploadImageTask(UserDetailsActivity.this);
						// The flag is cleared as soon as the upload starts, so another tap during
						// the upload takes the text-only path.
						imageUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            imagePicked = false;
					} else {
						// An AsyncTask can run only once, so a finished task is replaced. A task
						// that was created but never run is reused, and a running one is not
						// restarted, so repeated taps do not send the update twice.
						if (profileUpdateTask == null || profileUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {
							profileUpdateTask = new ProfileUpdateTask(UserDetailsActivity.this);
						}
						if (profileUpdateTask.getStatus() != AsyncTask.Status.RUNNING) {
							profileUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}

					}

          break;
				}else {
					if(isBlank(name.getText().toString())) {
						showValidationError(name, getResources().getString(R.string.name_cannot_b_empty));
					}else {
						gotoNextScreen();
					}
				}
				break;
			}
		}

	}

	/**
	 * Whitespace counts as empty: "   " trims to length 0 and returns true, while " a " trims to
	 * "a" and returns false.
	 */
	private boolean isBlank(String str) {
		if (str.trim().length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Three cases are handled. Without an openByUser extra it opens HomePackageActivity. With
	 * openByUser true it only finishes, returning to the caller. With false it opens either a
	 * banner page or a home screen, after asking apiClient to load the app config. Exceptions are
	 * logged and the user stays on this screen.
	 */
	private void gotoNextScreen() {
		try {
			Utils.logWithLevel("d", "Inside GotoNextScreen", "EXCEPTION MIGHT RAISE HERE");
			if (getIntent().hasExtra("openByUser") ) {
				if (!getIntent().getExtras().getBoolean("openByUser",false)) {
					String customScreenUrl = AppState.getInstance().getMeta().getApplicationVO().getBannerUrl();

					// The banner is used only online and when its URL is not "", "NA" or "null"
					// (the last two in any case). For example, "NA" falls through to the home
					// screen choice below.
					if (Utils.isNetworkAvailable(UserDetailsActivity.this) && !customScreenUrl.equals("") && !customScreenUrl.equalsIgnoreCase("NA") && !customScreenUrl.equalsIgnoreCase("null")) {

						nextIntent = new Intent(UserDetailsActivity.this, HomePackageActivity.class);
						nextIntent.putExtra("url", customScreenUrl);
						nextIntent.putExtra("fromGrid", false);
						nextIntent.putExtra("forBanner", true);
						nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					}else {
						// The home screen is CustomHomeScreenActivity when AppUiUtils reports a
						// custom home screen is shown, and HomePackageActivity otherwise.
						if (AppUiUtils.isCustomHomeScreenShown(UserDetailsActivity.this)) {
							nextIntent = new Intent(UserDetailsActivity.this, CustomHomeScreenActivity.class);
						} else {
							nextIntent = new Intent(UserDetailsActivity.this, HomePackageActivity.class);
						}

						nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					apiClient.loadAppConfig(UserDetailsActivity.this);
					Utils.startActivitySafely(UserDetailsActivity.this,nextIntent,true);
				} else if(getIntent().getExtras().getBoolean("openByUser")){
					finish(); }
			} else {
				nextIntent = new Intent(UserDetailsActivity.this, HomePackageActivity.class);
				Utils.startActivitySafely(UserDetailsActivity.this,nextIntent,true);
			}
		} catch (Exception ex) {
			Utils.logException(ex,"GoToNextScreen","USerDetailsActivity");
		}
	}

	/**
	 * Fetches the user's profile ("getMyInfo") in the background. On the UI thread it then shows a
	 * server error notice or copies the returned user_info into the shared user object, local
	 * storage and the fields.
	 */
	private class GetUserInfoTask extends AsyncTask<Void, Void, String> {

		Context context;
		JsonServices apiClient;

		private GetUserInfoTask(Context context) {
			this.context = context;
			apiClient = new JsonServices(UserDetailsActivity.this);
		}

		@Override
		public void onPreExecute() {
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String json = null;
			try {
				// With no network, json stays null, and onPostExecute only hides the progress
				// indicator.
				if (Utils.isNetworkAvailable(getApplicationContext())) {
					String uid;
					uid = AppState.getInstance().getDeviceId(
							UserDetailsActivity.this);
					LocalDataStore.getInstance().getChannelId(
							AppState.getInstance().getDeviceId(
									UserDetailsActivity.this),
							UserDetailsActivity.this);
					JSONObject packetHeader = new JSONObject();
					packetHeader.put("type", "getMyInfo");
					JSONObject packetData = new JSONObject();
					packetData.put("uid", LocalDataStore.getInstance()
							.getUserId(uid));
					packetHeader.put("data", packetData);
					json = new JsonServices(context).sendApiRequest(packetHeader.toString(),
							"UserAccount.aspx", 9066);
				}
				// The sentinel replies "timedout", "wrongsettings" and "offline" (any case) become
				// null, so onPostExecute treats them as no reply. Any other text passes through
				// unchanged.
				if (json != null
						&& !(json.equalsIgnoreCase("timedout")
								|| json.equalsIgnoreCase("wrongsettings") || json
									.equalsIgnoreCase("offline"))) {
				} else {
					json = null;
				}
			} catch (Exception ex) {
				Utils.logException(ex,
						"GetUserInfoTask:onpost", "UserdetailsActivity");

			}
			return json;
		}

		@Override
		public void onPostExecute(String json) {

			// "activitydestroyed" is skipped as well, and the progress indicator is still hidden
			// below.
			if (json != null
					&& !json.equalsIgnoreCase("activitydestroyed")) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					// A "resp" reply is an error: 0 means server exception, 1 invalid request, and
					// 2 user not found. All of these use notification id 0, and any other code is
					// silent.
					if (jsonObj.has("resp")) {
						String responseCode = jsonObj.optString("resp");
						if (responseCode.equalsIgnoreCase("0")) {
							NotificationHelper.sendNotification(
									context,
									getResources().getString(
											R.string.msgbox_title_Info),
									getResources().getString(
											R.string.server_exception), 1,
									0/*notification_id*/, false, "");
						} else if (responseCode.equalsIgnoreCase("1")) {
							NotificationHelper.sendNotification(
									context,
									getResources().getString(
											R.string.msgbox_title_Info),
									getResources().getString(
											R.string.invalid_request), 1,
									0/*notification_id*/, false, "");
						} else if (responseCode.equalsIgnoreCase("2")) {
							String emailId = AppState.getInstance().getMeta()
									.getApplicationVO().getSupportEmail();
							String error = context.getResources().getString(
									R.string.user_not_found);
							// When the support email is empty, the default support id string is
							// appended to the not-found message instead.
							if (!emailId.isEmpty() && !emailId.equals("")) {
								emailId = error + emailId;
							} else {
								emailId = error
										+ context.getResources().getString(
												R.string.default_support_id);
							}
							NotificationHelper.sendNotification(
									context,
									getResources().getString(
											R.string.msgbox_title_Info),
									emailId, 1, 0/*notification_id*/, false, "");
						}

					} else if (jsonObj.has("user_info")) {
						// optString returns "" for a missing key, so any field absent from
						// user_info overwrites the cached value with an empty string. The updated
						// user is then saved and copied back into the fields.
						JSONObject userInfo = jsonObj
								.optJSONObject("user_info");
						AppState.getInstance()
								.getMeta()
								.getUserVO()
								.setUserId(
										userInfo.optString("uid"));
						AppState.getInstance().getMeta().getUserVO()
								.setName(userInfo.optString("user_name"));
						AppState.getInstance().getMeta().getUserVO()
								.setEmailID(userInfo.optString("user_email"));
						AppState.getInstance().getMeta().getUserVO()
								.setUser_group(userInfo.optString("user_group"));
						AppState.getInstance().getMeta().getUserVO()
								.setDesignation(userInfo.optString("user_desig"));
						AppState.getInstance()
								.getMeta()
								.getUserVO()
								.setUser_profile_image(
										userInfo.optString("user_profile_image"));
						Utils.loadImage(
								UserDetailsActivity.this,
								userInfo.optString("user_profile_image"));
						AppState.getInstance()
								.getMeta()
								.getUserVO()
								.setUser_curr_country(
										userInfo.optString("user_curr_country"));
						AppState.getInstance().getMeta().getUserVO()
								.setUser_curr_city(
										userInfo.optString("user_curr_city"));
						AppState.getInstance().getMeta().getUserVO()
								.setUser_about(userInfo.optString("user_about"));
						AppState.getInstance().getMeta().getUserVO()
								.setReadOnly(userInfo.optString("readonly"));
						LocalDataStore.getInstance().saveMetaData(
								AppState.getInstance().getMeta());
						name.setText(AppState.getInstance().getMeta()
								.getUserVO().getName());
						email.setText(AppState.getInstance().getMeta()
								.getUserVO().getEmailID());
						desig.setText(AppState.getInstance().getMeta()
								.getUserVO().getDesignation());
						aboutme.setText(AppState.getInstance().getMeta().getUserVO().getUser_about());
						// A readonly value of "1" locks the email, designation and name fields and
						// removes the picture's touch listener. The about field stays editable.
						if(AppState.getInstance().getMeta()
								.getUserVO().getReadOnly().equals("1")){
							email.setKeyListener(null);
							desig.setKeyListener(null);
							name.setKeyListener(null);
							civ_user_profile.setOnTouchListener(null);
							name.setFocusable(false);
							desig.setFocusable(false);
						}
						// With no usable URL, the picture falls back to a locally saved file, if
						// getSavedProfileImagePath finds one.
						if (!AppState.getInstance().getMeta().getUserVO()
								.getUser_profile_image().equals("")
								&& !AppState.getInstance().getMeta().getUserVO()
								.getUser_profile_image().equalsIgnoreCase("NA")) {
							Glide.with(UserDetailsActivity.this).load(AppState.getInstance().getMeta().getUserVO()
											.getUser_profile_image()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).
											placeholder(R.drawable.default_profile).into(civ_user_profile);
						} else {
							if (!getSavedProfileImagePath().equals("")) {
								civ_user_profile.setImageBitmap(Utils.cropBitmapToCircle(BitmapFactory.decodeFile(getSavedProfileImagePath())));
							}
						}
						civ_user_profile.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// The setText calls above fire the text watchers, which switch the button
						// to "submit". This resets it to "skip" so a server refill is not treated
						// as an edit.
						if(!submitButton.getText().equals(getResources().getString(R.string.skip))) {
							submitButton.setText(getResources().getString(R.string.skip));
							submitButton.setTextColor(Color.BLACK);
							submitButton.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
						}

					}
				} catch (Exception ex) {
					Utils.logException(ex,
							"GetUserInfoTask:backgoround",
							"UserdetailsActivity");

				}
			}
			// Runs for every reply, including null, so the indicator never stays visible after the
			// fetch.
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the edited name, designation and about text, plus the cached country and city, as
	 * "updateMyInfo". On any JSON reply it navigates, then reports the outcome and stores the new
	 * values on success.
	 */
	private class ProfileUpdateTask extends AsyncTask<Void, Void, String> {

		Context context;
		JsonServices apiClient;

		private ProfileUpdateTask(Context context) {
			this.context = context;
			apiClient = new JsonServices(UserDetailsActivity.this);
		}

		@Override
		public void onPreExecute() {
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String json = null;
			if (Utils.isNetworkAvailable(context)) {
				try {
					String uid, channelID;
					uid = AppState.getInstance().getDeviceId(
							UserDetailsActivity.this);
					channelID = LocalDataStore.getInstance().getChannelId(
							AppState.getInstance().getDeviceId(
									UserDetailsActivity.this),
							UserDetailsActivity.this);
					JSONObject packetHeader = new JSONObject();
					packetHeader.put("type", "updateMyInfo");
					JSONObject packetData = new JSONObject();
					packetData.put("uid", LocalDataStore.getInstance()
							.getUserId(uid));
					packetData.put("channel_id", channelID);
					// A JSONException from these three puts is only printed, and the request is
					// still sent with whatever fields were added.
					try {
						packetData.put("user_name", name.getText().toString().trim());
						packetData.put("user_desig", desig.getText().toString().trim());
						packetData.put("user_about",aboutme.getText().toString().trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					packetData.put("user_curr_country", AppState.getInstance().getMeta().getUserVO()
							.getUser_curr_country());
					packetData.put("user_curr_city", AppState.getInstance().getMeta().getUserVO()
							.getUser_curr_city());
					packetHeader.put("data", packetData);
					json = new JsonServices(context).sendApiRequest(packetHeader.toString(),
							"UserAccount.aspx", 9066);
				} catch (Exception ex) {
					Utils.logException(ex,
							"ProfileUpload:doInBackground",
							"USerDetailsActivity");
					return null;
				}
				return json;
			}
			// With no network, the no-connectivity notice is sent from the background thread, and
			// null makes onPostExecute reset the button to "skip".
			NotificationHelper.sendNotification(
					context,
					getResources().getString(
							R.string.msgbox_title_Info),
					getResources().getString(
							R.string.no_connectivity), 11, 0, false, "");
			return null;
		}

		@Override
		public void onPostExecute(String json) {
			if (json != null) {
				try {
					// "offline" and "timedout" are parsed as "{}" so the JSONObject is built
					// without throwing and no navigation happens. Any other non-JSON reply throws
					// at the parse, is logged, and leaves the user on this screen.
					boolean sendFailed = json.equalsIgnoreCase("offline") || json.equalsIgnoreCase("timedout");
					JSONObject jsonObj = new JSONObject(sendFailed ? "{}" : json);
					// Navigation happens for every JSON reply, before the outcome
					// notification is sent.
					if (!sendFailed) {
						gotoNextScreen();
					}
					if (json.equalsIgnoreCase("offline")) {
						NotificationHelper.sendNotification(
								UserDetailsActivity.this,
								getResources().getString(
										R.string.msgbox_title_Info),
								getResources().getString(
										R.string.no_connectivity), 11, 0, false, "");
					} else if (json.equalsIgnoreCase("timedout")) {
						NotificationHelper
								.sendNotification(
										UserDetailsActivity.this,
										getResources().getString(
												R.string.msgbox_title_Info),
										getResources()
												.getString(
														R.string.connection_timeout_exception),
										11, 0, false, "");
					} else if (jsonObj.has("resp")) {
						String responseCode = jsonObj.optString("resp");
						if (responseCode.equalsIgnoreCase("0")) {
							NotificationHelper.sendNotification(
									context,
									getResources().getString(
											R.string.msgbox_title_Info),
									getResources().getString(
											R.string.server_exception), 1, 0, false, "");
						} else if (responseCode.equalsIgnoreCase("2")) {
							NotificationHelper.sendNotification(
									context,
									getResources().getString(
											R.string.msgbox_title_Info),
									getResources().getString(
											R.string.profile_cannot_be_updated),
									1, 0, false, "");
						} else if (responseCode.equalsIgnoreCase("3")) {
							NotificationHelper.sendNotification(context,
									getResources().getString(
											R.string.msgbox_title_Info),
									getResources().getString(
											R.string.invalid_user), 1, 0, false, "");
						}
					} else if (jsonObj.has("success")) {
						// After a successful image upload, imageUpdated is already true, so the
						// success notice is skipped and the user sees only the one from
						// UploadImageTask.
						Utils.sendLocalBroadcast("profileImageUpdate", context, null);
						if (!imageUpdated) {
							NotificationHelper.sendNotification(
									context,
									getResources().getString(
											R.string.msgbox_title_Info),
									getResources().getString(R.string.profile_update_successfull)
									, 1, 0, false, "");
						}
						// The cached user receives the field text as typed, untrimmed, while the
						// request sent trimmed values.
						AppState.getInstance()
								.getMeta()
								.getUserVO()
								.setName(name.getText().toString());

						AppState.getInstance().getMeta().getUserVO()
								.setDesignation(desig.getText().toString());
						AppState.getInstance().getMeta().getUserVO().setUser_about(aboutme.getText().toString());

						LocalDataStore.getInstance().saveMetaData2(
								AppState.getInstance().getMeta());

					}

				} catch (Exception ex) {
					Utils.logException(ex, "", "");
				}
			} else {
				// A null reply (offline or a failed request) turns the button back to "skip", so
				// the next tap moves on without resending.
				if (!(submitButton.getText().equals(getResources().getString(R.string.skip)))) {
					submitButton.setText(getResources().getString(R.string.skip));
					submitButton.setTextColor(Color.BLACK);
					submitButton.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
				}
			}
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Uploads the cropped picture behind a modal spinner that cannot be cancelled. It then reports
	 * the reply and either sends the changed text fields through ProfileUpdateTask or navigates.
	 */
	private class UploadImageTask extends AsyncTask<Void, Void, String> {

		Context context;
		JsonServices apiClient;
		private ProgressDialog progressDialog;

		private UploadImageTask(Context context) {
			this.context = context;
			apiClient = new JsonServices(UserDetailsActivity.this);
		}

		@Override
		public void onPreExecute() {

			progressDialog = new ProgressDialog(context);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getResources().getString(
					R.string.please_wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String json = null;
			if (Utils.isNetworkAvailable(context)) {
				try {
					File selectedImage = new File(selectedImagePath);
          Utils.logWithLevel("e","User Details:",selectedImagePath);
					// A missing file, for example one deleted after picking, raises a notice and
					// leaves json null, so onPostExecute only does the final cleanup.
					if (selectedImage.exists()) {
						// The image type is whatever follows the last dot: "/x/a.photo.jpg" gives
						// "jpg". A path with no dot gives index -1, so the whole path is used.
						int index = selectedImagePath.lastIndexOf(".");
						String imageType = selectedImagePath.substring(
								index + 1, selectedImagePath.length());
						json = Utils.uploadFile(AppConfig.getServerBaseUrl() + "UserProfileImgUpload.aspx", UserDetailsActivity.this, selectedImage, imageType, "Audio", null);

					} else {
						NotificationHelper.sendNotification(UserDetailsActivity.this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.content_deleted_by_user), 11, 0, false, "");
					}

				} catch (Exception ex) {
					Utils.logException(ex,
							"UploadImageTask",
							"UserDetailsActivity");
				}
			} else {
				// The "offline" sentinel lets onPostExecute show the offline notice instead of a
				// generic failure.
				json = "offline";
			}
			return json;
		}

		@Override
		public void onPostExecute(String json) {
			if (json != null) {
				// After this notice and the label reset, "offline" still reaches the parse below.
				// JSONObject rejects it, so the exception is logged and neither navigation nor a
				// profile update follows.
				if (json.equals("offline")) {
					NotificationHelper
							.sendNotification(
									context,
									getResources()
											.getString(
													R.string.you_are_offline),
									getResources()
											.getString(
													R.string.profile_offline_error),
									1, 0, false, "");
						if(!submitButton.getText().equals(getResources().getString(R.string.skip))) {
							submitButton.setText(getResources().getString(R.string.skip));
							submitButton.setTextColor(Color.BLACK);
							submitButton.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
						}

				}
				if (!json.equalsIgnoreCase("activitydestroyed")) {
					try {
						// The dialog is dismissed before parsing, so it also closes when the reply
						// turns out not to be JSON.
						progressDialog.dismiss();
						JSONObject jsonObj = new JSONObject(json);
						UserRegistrationDetailsVO user = AppState.getInstance()
								.getMeta().getUserVO();
						// A "resp" reply shows its error; the screen moves on once, below. The codes
						// are 0 server exception, 2 profile cannot be updated, and 3 invalid user.
						if (jsonObj.has("resp")) {
							String responseCode = jsonObj.optString("resp");
							if (responseCode.equalsIgnoreCase("0")) {
								NotificationHelper
										.sendNotification(
												context,
												getResources()
														.getString(
																R.string.msgbox_title_Info),
												getResources()
														.getString(
																R.string.server_exception),
												1, 0, false, "");
							} else if (responseCode.equalsIgnoreCase("2")) {
								NotificationHelper
										.sendNotification(
												context,
												getResources()
														.getString(
																R.string.msgbox_title_Info),
												getResources()
														.getString(
																R.string.profile_cannot_be_updated),
												1, 0, false, "");
							} else if (responseCode.equalsIgnoreCase("3")) {
								NotificationHelper
										.sendNotification(
												context,
												getResources()
														.getString(
																R.string.msgbox_title_Info),
												getResources()
														.getString(
																R.string.invalid_user),
												1, 0, false, "");
							}
						} else if (jsonObj.has("success")) {
							// On success, imageUpdated keeps the follow-up ProfileUpdateTask from
							// repeating the success notice. The returned profile_image_url, when
							// present, replaces the cached URL and is saved.
							Utils.sendLocalBroadcast("profileImageUpdate", context, null);
							NotificationHelper
									.sendNotification(
											context,
											getResources()
													.getString(
															R.string.msgbox_title_Info),
											getResources()
													.getString(
															R.string.profile_update_successfull),
											1, 0, false, "");
							imageUpdated = true;
							if (jsonObj.has("profile_image_url")) {
								String profileImageUrl = jsonObj
										.getString("profile_image_url");
								user.setUser_profile_image(profileImageUrl);
								Utils.loadImage(UserDetailsActivity.this,
										profileImageUrl);
								LocalDataStore.getInstance().saveMetaData2(
										AppState.getInstance().getMeta());
							}

						}

						// Recomputed from the stored user after the upload. Name, designation and
						// about text are compared; a change is sent next (ProfileUpdateTask moves on),
						// else the screen moves on here.
						detailsChanged = !(name.getText().toString().equals(user.getName())&&desig.getText().toString().equals(user.getDesignation())&&aboutme.getText().toString().equals(user.getUser_about()));
					  
					    if(detailsChanged) {
							    // Replacing the field lets onClick's status check see this run.
							    // execute() uses AsyncTask's serial executor, unlike the thread
							    // pool used from onClick.
							    profileUpdateTask = new ProfileUpdateTask(context);
							    profileUpdateTask.execute();

					    } else {
					    	gotoNextScreen();
					    }
					} catch (Exception ex) {
						Utils.logException(ex,
								"UploadImageTask",
								"UserDetailActivity");
					}
				}
			}
			// This dismisses the dialog again for replies that skipped the dismiss above, such as
			// null or "activitydestroyed".
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * The MessageDialog is sized from the display width and height. OK returns focus to the
	 * offending field before closing, while the close section only closes. Any exception is
	 * swallowed, so no dialog may appear.
	 */
	private void showValidationError(final EditText view, String message) {
		try {

			final MessageDialog messageDialog = new MessageDialog(
					UserDetailsActivity.this, android.R.style.Theme_Dialog);
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();
			messageDialog.showMessage(null, null, message,
					getResources().getString(R.string.msgbox_title_Info), true,
					width, height);
			ClickBinder.bind(messageDialog.getOkButton(), new View.OnClickListener() {
               
				@Override
				public void onClick(View v) {
					view.requestFocus();
					messageDialog.dismiss();
				}
			});
			ClickBinder.bind(messageDialog.getCloseSectionLayout(),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							messageDialog.dismiss();
						}
					});

		} catch (Exception ex) {
		}

	}

	/**
	 * The flag defaults to false when migrateInfoPref holds no "isMigrate" entry, so such a device
	 * always fetches the profile from the server.
	 */
	private boolean isMigrated() {
		SharedPreferences userImages = getSharedPreferences(
				"migrateInfoPref", MODE_PRIVATE);
		return userImages.getBoolean("isMigrate", false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// The time spent on this screen is sent before the activity pauses.
		Utils.sendTimeSpentOnScreenSleep(UserDetailsActivity.this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The timer restarts and the pause/resume handler runs on each resume. The finish receiver
		// is registered on every resume and unregistered only in onDestroy.
		Utils.startAppTimer();
		this.pauseResumePrefs = getSharedPreferences(
				"pause_resume_info_Pref", MODE_PRIVATE);
		Utils.handleAppResume(UserDetailsActivity.this, this.pauseResumePrefs);
		registerFinishReceiver();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Utils.unregisterLocalReceiver(this, finishReceiver);
		super.onDestroy();
	}

	/**
	 * Set to true only after a successful image upload and never reset in this class, so it lasts
	 * for the activity's lifetime.
	 */
	private boolean imageUpdated=false;
	/**
	 * Kept apart from the gallery code 2000 and the permission code 23 so onActivityResult can
	 * tell the crop result apart.
	 */
	public final int cropRequestCode = 1;

	/**
	 * Looks for a file named user id + user name + ".jpeg", first under the external storage
	 * folder and then under the app's files folder. For example, id "u7" and name "Ann" give
	 * ".../dhq/Images/ProfileImages/u7Ann.jpeg". It returns "" when neither file exists or an
	 * exception occurs.
	 */
	private String getSavedProfileImagePath() {
		String path = "";
		try {
			File myFile;
			String storageFolderLocation = AppConfig.externalStorageDir
					+ "/dhq/Images/ProfileImages/";
			path = storageFolderLocation
					+ LocalDataStore.getInstance().getUserId(
							AppState.getInstance().getDeviceId(this))
					+ AppState.getInstance().getMeta().getUserVO().getName()
					+ ".jpeg";

			myFile = new File(path);
			if (myFile.exists()) {
				return path;
			} else {
				String storageFolderLocation2 = getFilesDir() + "/dhq/Images/ProfileImages/";
				path = storageFolderLocation2
						+ LocalDataStore.getInstance().getUserId(
								AppState.getInstance().getDeviceId(this))
						+ AppState.getInstance().getMeta().getUserVO()
								.getName() + ".jpeg";
				myFile = new File(path);
				if (myFile.exists()) {
					return path;
				} else {
					path = "";
				}
				return path;
			}
		} catch (Exception ex) {
			return path;
		}
	}

	/**
	 * Registers FinishReceiver for the app-wide close action with priority 1; registration
	 * failures are ignored.
	 */
	private void registerFinishReceiver() {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.setPriority(1);
			intentFilter.addAction("finish_all_activities_close_app");

			Utils.registerLocalReceiver(this,
					intentFilter, finishReceiver);
		} catch (Exception ex) {

		}
	}

	/**
	 * Closes this activity when the "finish_all_activities_close_app" broadcast arrives. A null
	 * action throws inside the try and is ignored.
	 */
	private class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				if (intent.getAction().equals(
						"finish_all_activities_close_app")) {
					UserDetailsActivity.this.finish();
				}
			} catch (Exception ex) {

			}
		}

	}
}
