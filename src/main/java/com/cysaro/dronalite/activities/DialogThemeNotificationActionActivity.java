/*
 * Shows a dialog-style screen that reads notification details from the launching intent, shows the
 * title and an input hint, and on submit sends the typed text through JsonServices. When the
 * action is "Open", it first starts the splash screen in a fresh task. A preference flag written
 * in onStart and onStop, paired with a static in-process flag, lets onCreate refuse a second copy.
 * Every lifecycle and touch callback hands the event to ClickBinder before calling the superclass.
 */
package com.cysaro.dronalite.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.JsonServices;
import com.icicipru.iSmartQuotes.R;

import dhq__.helpers.Bootstrap;
import app.helpers.ClickBinder;

/**
 * Dialog-styled screen that collects one line of text for a notification action and submits it.
 * Only one copy is meant to be visible at a time, enforced through the "isActive" preference
 * together with the in-process isActiveInProcess flag.
 */
public class DialogThemeNotificationActionActivity extends AppCompatActivity {
	private static final String LOG_TAG = DialogThemeNotificationActionActivity.class.getSimpleName();
	Context activityContext;
	/**
	 * Defaults are "", but when extras exist each is replaced by whatever getStringExtra returns,
	 * which is null for an absent key.
	 */
	private String contentId = "", description = "", title = "", action = "";
	private int notificationId = 0;
	private String actionId = "",categoryId="";
	private String message ="";
	private int numberOfNotifications =0;
	private String notiId = "";
	private String actionType = "", redirectTo = "";
	private String actionData = "";
	/**
	 * True for "Open" and false for "Api" or any other action; it is handed to
	 * submitNotificationAction as its last argument.
	 */
	private boolean isOpenAction = false;
	/**
	 * Static, so every instance in the process shares it, and it starts false in each new process;
	 * this is what lets onCreate tell a live copy from a stale stored flag.
	 */
	private static boolean isActiveInProcess = false;

	static {
		// Sets Bootstrap.initialized once per class load; any Throwable is swallowed, so class
		// loading never fails here.
		try {
			if (!Bootstrap.initialized) {
				Bootstrap.initialized = true;
			}
		} catch (Throwable ignored) {
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		ClickBinder.hookCreate(this, arg0);
		activityContext = this;
		// Touching outside the dialog window closes the activity, which then runs onStop and
		// clears both open flags.
		setFinishOnTouchOutside(true);
		super.onCreate(arg0);
		setContentView(R.layout.dialog_theme_notification_action);

		// Another copy counts as open only while both "isActive" and isActiveInProcess are set,
		// between its onStart and onStop in this process; a stored true left by a process that
		// died before onStop is ignored. The read happens before this instance's own onStart sets
		// them. finish() only schedules the close, so the rest of onCreate still runs.
		boolean isActive = getSharedPreferences(
				"DialogThemeNotificationActionActivity", 0).getBoolean(
				"isActive", false);
		if (isActive && isActiveInProcess) {
			Toast.makeText(activityContext,
					R.string.action_already_opened_error,
					Toast.LENGTH_LONG).show();
			finish();
		}

		try {
			final JsonServices jsonServices = new JsonServices(this);
			if (getIntent().getExtras() != null) {
				title = getIntent().getExtras().getString("title");
				description = getIntent().getExtras().getString("description");
				contentId = getIntent().getExtras().getString("cid");
				action = getIntent().getStringExtra("action");
				actionType = getIntent().getStringExtra("action_type");
				// An absent "nid" gives 0, and the same goes for "numberOfNotifications" below.
				notificationId = getIntent().getIntExtra("nid", 0);
				actionId = getIntent().getStringExtra("action_id");
				categoryId = getIntent().getStringExtra("catId");
				message = getIntent().getStringExtra("message");
				numberOfNotifications = getIntent().getIntExtra("numberOfNotifications", 0);
				notiId = getIntent().getStringExtra("noti_id");
				redirectTo = getIntent().getStringExtra("redirectTo");
				actionData = getIntent().getStringExtra("action_data");

			}

			TextView notificationTitle = (TextView) findViewById(R.id.notification_title);
			final EditText enterActionData = (EditText) findViewById(R.id.enter_action_data);
			Button cancelBtn = (Button) findViewById(R.id.cancel_action_data);
			Button submitBtn = (Button) findViewById(R.id.submit_action_data);
			final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);

			notificationTitle.setText(title);
			// The hint comes straight from the "hint" extra; an absent extra gives a null hint.
			enterActionData.setHint(getIntent().getStringExtra("hint"));

			// Matching ignores case, so "open" or "API" also count; any other value leaves
			// isOpenAction false and makes submit do nothing even with text entered.
			if (action.equalsIgnoreCase("Open")) {
				isOpenAction = true;

			} else if (action.equalsIgnoreCase("Api")) {
				isOpenAction = false;
			}
			ClickBinder.bind(cancelBtn, new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});

			ClickBinder.bind(submitBtn, new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// This local shadows the actionData field: the typed text goes to
					// submitNotificationAction, while the field from the "action_data" extra goes
					// into the splash intent.
					String actionData = enterActionData.getText().toString();
					// Only a zero-length entry is rejected; text made only of spaces passes, since
					// nothing is trimmed.
					if (!actionData.equals("")) {

						if (action.equalsIgnoreCase("Open")) {

							Intent openServiceNotificationIntent = NotificationHelper
									.createActionIntent(activityContext,
											SplashScreenActivityNew.class, notiId, notificationId,
											actionType, categoryId, action, actionId,
											DialogThemeNotificationActionActivity.this.actionData, message,
											contentId, numberOfNotifications,redirectTo);
							openServiceNotificationIntent.putExtra(
									"is_action", true);
							openServiceNotificationIntent
									.putExtra("isKnowledgeFeed", false);
							openServiceNotificationIntent
									.putExtra("notificationPage", true);
							// NEW_TASK with CLEAR_TASK removes the activities of the existing
							// task, so the splash screen starts as the root of a fresh task.
							openServiceNotificationIntent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(openServiceNotificationIntent);
							// The submit call comes after startActivity, so the splash launch is
							// already requested before the action is sent.
							jsonServices.submitNotificationAction(activityContext, notificationId, notiId,
									actionId, actionData, true, true, progressBar,isOpenAction);
						} else if (action.equalsIgnoreCase("Api")) {

							jsonServices.submitNotificationAction(activityContext, notificationId, notiId,
									actionId, actionData, true, true, progressBar,isOpenAction);
						}

					} else {
						enterActionData.setError(activityContext
								.getResources()
								.getString(R.string.edit_text_empty_error));
					}
				}
			});

		} catch (Exception e) {
			Utils.logException(e, "onCreate", LOG_TAG);
		}

	}

	@Override
	protected void onStart() {
		ClickBinder.hookStart(this);
		super.onStart();
		// MODE_PRIVATE equals 0, so this opens the same preference file that onCreate reads with
		// mode 0.
		SharedPreferences prefs = getSharedPreferences(
				"DialogThemeNotificationActionActivity",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isActive", true);
		isActiveInProcess = true;
		// commit writes synchronously, so the stored flag is saved before onStart returns.
		editor.commit();
	}

	@Override
	protected void onStop() {
		ClickBinder.hookStop(this);
		super.onStop();

		SharedPreferences prefs = getSharedPreferences(
				"DialogThemeNotificationActionActivity",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isActive", false);
		isActiveInProcess = false;
		editor.commit();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ClickBinder.hookTouch(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ClickBinder.hookConfigChanged(this, newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		ClickBinder.hookDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		ClickBinder.hookPause(this);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		ClickBinder.hookRestart(this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		ClickBinder.hookResume(this);
		super.onResume();
	}

}
