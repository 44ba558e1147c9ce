/*
 * Shows a change-password form and starts a ResetPasswordTask once the three fields pass
 * validation. onCreate reads the shared AppVO, locks phones to portrait, creates the close
 * receiver and builds the views. Header colour and style come from that AppVO. attemptReset checks
 * the fields in a fixed order and either shows an error dialog or starts the task.
 * buildChangePasswordJson turns the stored ids and the trimmed passwords into a request string.
 * The close receiver is registered on every resume and removed in onDestroy.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.icicipru.iSmartQuotes.R;

import app.tasks.ResetPasswordTask;
import app.db.LocalDataStore;
import app.helpers.ClickBinder;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ResetPasswordActivity extends AbstractAppPauseActivity implements OnClickListener {

	private EditText currentPasswordField, newPasswordField, confirmPasswordField;

	private Typeface lightTypeface;

	private Typeface regularTypeface;

	private Typeface boldTypeface;

	private Button resetButton;

	private RelativeLayout closeSection;

	public AppVO appVO;
	
	public GifImageView progressBar;

	private ImageView closeImage;

	private TextView titleText;

	private RelativeLayout topBar;

	/**
	 * Created in onCreate, registered in each onResume and unregistered only in onDestroy.
	 */
	private com.cysaro.dronalite.activities.ResetPasswordActivity.FinishReceiver closeReceiver;
	
	SharedPreferences pauseResumePrefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_layout);
		// Must be read before initViews, which dereferences appVO for the header colour and style.
		appVO = AppState.getInstance().getMeta().getApplicationVO();
        AppUiUtils.applyStatusBarColor(this);
		// Phones are forced to portrait; tablets keep free rotation.
		boolean isTab = getResources().getBoolean(R.bool.isTablet);
		if (!isTab) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		closeReceiver = new FinishReceiver();
		initViews();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.resetTitle);
		currentPasswordField = (EditText) findViewById(R.id.txtCurrentPassword);
		newPasswordField = (EditText) findViewById(R.id.txtNewPassword1);
		confirmPasswordField = (EditText) findViewById(R.id.txtNewPassword2);
		closeSection = (RelativeLayout) findViewById(R.id.closeSection);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		resetButton = (Button) findViewById(R.id.btnReset);
		progressBar = (GifImageView) findViewById(R.id.progressbar);
		closeImage = (ImageView) findViewById(R.id.resetCloseImg);

		// Initialize Typefaces
		lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
		regularTypeface = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");

		// Applying Typeface
		titleText.setTypeface(boldTypeface);
		currentPasswordField.setTypeface(lightTypeface);
		newPasswordField.setTypeface(lightTypeface);
		confirmPasswordField.setTypeface(lightTypeface);
		resetButton.setTypeface(lightTypeface);

		// applying configurations

		// set the header Color
				if (appVO.getHeaderColor() != null
						&& !appVO.getHeaderColor().equals("")
						&& !appVO.getHeaderColor().equalsIgnoreCase("null")) {
					// The stored colour has no leading '#', so a value such as FF0000 is parsed as
					// #FF0000. An empty value, null or the literal text "null" leaves the layout's
					// own background.
					topBar.setBackgroundColor(Color.parseColor("#"
							+ appVO.getHeaderColor()));
				}

				// set the header style
				if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")) {
					// Only a DARK style, in any case, switches to the white close icon and white
					// title; other styles keep the layout defaults.
					closeImage.setImageResource(R.drawable.close_white);
					titleText.setTextColor(getResources().getColor(R.color.white));
				}

		// set the click binding listeners
		ClickBinder.bind(closeSection, this);
		ClickBinder.bind(resetButton, this);
	}

	@Override
	public void onClick(View clickedView) {
		// Only the reset button and the close section are bound here, so other ids fall through.
		switch (clickedView.getId()) {
		case R.id.btnReset:
			attemptReset();
			break;
		case R.id.closeSection:
			finish();
			// 0 means no enter animation for the screen underneath; the leaving screen slides top
			// to bottom.
			overridePendingTransition(0, R.anim.page_navtoptobottom);
			break;
		}
	}

	private void attemptReset() {
		// The first failing check shows its dialog and stops the chain. A value of only spaces
		// counts as blank.
		if (isBlank(getCurrentPasswordField().getText().toString())) {
			showErrorDialog(getCurrentPasswordField(), getResources().getString(R.string.password_cannot_b_empty));
		} else if (isBlank(newPasswordField.getText().toString())) {
			showErrorDialog(newPasswordField, getResources().getString(R.string.password_cannot_b_empty));
		} else if (isBlank(confirmPasswordField.getText().toString())) {
			showErrorDialog(confirmPasswordField, getResources().getString(R.string.password_cannot_b_empty));
		} else if (!newPasswordField.getText().toString().trim()
				.equals(confirmPasswordField.getText().toString().trim())) {
			// The comparison uses trimmed text, so "abc " and "abc" match. On a mismatch the
			// dialog returns focus to the new-password field.
			showErrorDialog(newPasswordField, getResources().getString(R.string.password_cannot_b_different));
		} else {
			// Any earlier task is cancelled before a new one is created and executed with this
			// activity.
			if (resetTask != null)
				resetTask.cancel(true);
			resetTask = new ResetPasswordTask(this, this);
			resetTask.execute();
		}
	}

	/**
	 * Expects non-null input; for example "   " trims to length 0 and returns true.
	 */
	private boolean isBlank(String target) {
		return target.trim().length() == 0;
	}

	/**
	 * The dialog is sized from the current display width and height. OK returns focus to the given
	 * field and dismisses, while the close section only dismisses. Any exception while building
	 * the dialog is caught, and then no dialog is shown.
	 */
	public void showErrorDialog(final EditText field, String message) {
		try {
			final MessageDialog dialog = new MessageDialog(this,
					android.R.style.Theme_Dialog);
			final int screenWidth = getWindowManager().getDefaultDisplay()
					.getWidth();
			final int screenHeight = getWindowManager().getDefaultDisplay()
					.getHeight();
			dialog.showMessage(null, null, message,getResources().getString(R.string.msgbox_title_Info), true, screenWidth, screenHeight);

			ClickBinder.bind(dialog.getOkButton(), new OnClickListener() {

				@Override
				public void onClick(View v) {
					field.requestFocus();
					dialog.dismiss();
				}
			});

			ClickBinder.bind(dialog.getCloseSectionLayout(), new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.page_navtoptobottom);
	};

	/**
	 * Holds the latest task so the next reset attempt can cancel it.
	 */
	private ResetPasswordTask resetTask = null;

	@Override
	public void onResume() {
		super.onResume();
		Utils.startAppTimer();
		registerCloseReceiver();
		// The preferences are fetched again on every resume and passed to the shared resume
		// handler.
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		Utils.handleAppResume(ResetPasswordActivity.this, pauseResumePrefs);
	}
	@Override
    protected void onPause() {
        // Time on screen is reported before the superclass pause runs.
        Utils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Utils.unregisterLocalReceiver(this, closeReceiver);
		super.onDestroy();
	}

	/**
	 * Produces
	 * {"type":"changePassword","data":{"uid":…,"channel_id":…,"old_pass":…,"new_pass":…}}. The
	 * user and channel ids are looked up by device id, and the passwords are trimmed the same way
	 * attemptReset compared them. If a put throws, the object built so far is still returned.
	 */
	public String buildChangePasswordJson() {
		JSONObject fullObj = new JSONObject(), dataObj = new JSONObject();

		try {
			dataObj.put("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(this)));
			dataObj.put("channel_id", LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this));
			dataObj.put("old_pass", getCurrentPasswordField().getText().toString().trim());
			dataObj.put("new_pass", newPasswordField.getText().toString().trim());

			fullObj.put("type", "changePassword");
			fullObj.put("data", dataObj);
		} catch (Exception e) {
		}

		return fullObj.toString();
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

	/**
	 * Used by attemptReset and buildChangePasswordJson to read the old password.
	 */
	public EditText getCurrentPasswordField() {
		return currentPasswordField;
	}

}
