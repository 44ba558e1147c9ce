/*
 * Shows a dialog-styled screen whose text, buttons and click outcomes all depend on the integer
 * "type" extra, plus the title, description, cid and id extras. onCreate reads the extras,
 * inflates the dialog layout and sizes its bars from the screen height. It then branches on type
 * to set labels and visibility, and binds listeners to the OK, yes, no and close sections and to a
 * three-button row. Depending on type, clicks finish the screen, send local broadcasts, open the
 * upgrade link, start another screen through launchNextScreen, or pause, resume or delete a
 * download through LocalDataStore and CacheManager. The dismissed flag, set by the no and close
 * paths, decides which delete broadcast notifyDeleteContent sends, and onDestroy sends a
 * type-specific broadcast on the way out.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.DataVO;
import com.icicipru.iSmartQuotes.R;

import app.storage.AppConfig;
import app.db.LocalDataStore;
import dhq__.download.CacheManager;
import app.helpers.ClickBinder;

import java.io.File;

/**
 * Single activity for many dialog variants; behaviour is keyed entirely on the type field, which
 * onCreate sets once and every listener and lifecycle method reads.
 */
public class DialogThemeActivity extends AbstractAppPauseActivity implements
		View.OnClickListener {

	private static final String TAG = "DialogThemeActivity";
	/**
	 * Section layouts that hold the listeners; make*UIChanges resizes them and the type branches
	 * show or hide them.
	 */
	private RelativeLayout topBar, closeSection, noSection, okButtonLayout,
			yesButtonSection, commentsLayout;
	private LinearLayout twoButtonLayout, threeButtonLayout;
	/**
	 * Default display height in pixels, refreshed on each call to makeUIChanges or
	 * makePortraitUIChanges.
	 */
	int screenHeight;
	private Button startNewContentButton, submitButton, cancelButton;
	private Typeface typeface;

	/**
	 * Filled only for types 284 and 286 and opened by the yes section; empty for every other type.
	 */
	private String upgradeLink = "";
	/**
	 * Stays -1 when the intent has no extras; getInt returns 0 for a missing "type" key, so both
	 * cases reach the final else branch and only show the description.
	 */
	private int type = -1;
	/**
	 * First loaded by cid, then replaced by findContentById for types 10, 12, 13, 14, 22 and 23;
	 * when non-null, launchNextScreen forwards its cid.
	 */
	private DataVO content;
	private JsonServices backgroundHelper;
	private FinishAllReceiver finishReceiver;
	/**
	 * True once the user picks no or close; read by notifyDeleteContent, so it must be set before
	 * finish triggers onDestroy.
	 */
	private boolean dismissed = false;
	/**
	 * The "id" extra; setDownloadMessage uses it to choose between error texts.
	 */
	private int itemId;
	/**
	 * Normalised to "" when the extra is absent, so the download lookups in onClick get a string.
	 */
	private String cid;
	SharedPreferences pauseResumePrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception in setup is logged instead of crashing, and views bound after the failing
		// line stay unconfigured.
		try {
			// Called before super so that a touch outside the dialog window does not close it;
			// together with the empty onBackPressed, only the buttons or a broadcast can close it.
			setFinishOnTouchOutside(false);
			super.onCreate(savedInstanceState);
			backgroundHelper = new JsonServices(this);
			finishReceiver = new FinishAllReceiver();
			AppState.getInstance().getMeta().getApplicationVO();

			// Phones below API 26 are locked to portrait; the same check repeats before sizing.
			if (!getResources().getBoolean(R.bool.isTablet)) {
				if (Build.VERSION.SDK_INT < 26) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}

			String title = "";
			String description = "";

			if (getIntent().getExtras() != null) {
				title = getIntent().getExtras().getString("title");
				description = getIntent().getExtras().getString("description");
				cid = getIntent().getExtras().getString("cid");
				// Content is looked up only for a real cid, so content stays null when no cid is
				// sent.
				if (cid == null) {
					cid = "";
				} else {
					content = LocalDataStore.getInstance().getDataByCid(cid);
				}
				type = getIntent().getExtras().getInt("type");
				itemId = getIntent().getExtras().getInt("id");
				Utils.logWithLevel("e", "Description:", description);
			}

			typeface = Typeface.createFromAsset(getAssets(),
					"roboto_light.ttf");
			// Decoded once and shared by most branches; types 284 and 286 decode the upgrade
			// message instead.
			final String decodedDescription = Utils.decodeUnicodeEscapes(description);

			setContentView(R.layout.dialog);
			Button close = (Button) findViewById(R.id.yes);
			Button no = (Button) findViewById(R.id.no);
			Button ok = (Button) findViewById(R.id.ok);

			startNewContentButton = (Button) findViewById(R.id.startNewContent);
			submitButton = (Button) findViewById(R.id.btnSubmit);
			cancelButton = (Button) findViewById(R.id.btnCancel);

			// The three-button row sends its clicks to this activity's onClick switch.
			ClickBinder.bind(startNewContentButton, this);
			ClickBinder.bind(submitButton, this);
			ClickBinder.bind(cancelButton, this);

			// These buttons are made non-clickable so taps fall through to their enclosing section
			// layouts, which carry the listeners.
			close.setClickable(false);
			no.setClickable(false);
			ok.setClickable(false);

			TextView titleTextView = findViewById(R.id.title);
			TextView tv = findViewById(R.id.description);
			commentsLayout = findViewById(R.id.commentsLayout);

			topBar = findViewById(R.id.topBar);
			closeSection = findViewById(R.id.closeSection);
			noSection = findViewById(R.id.noSection);
			yesButtonSection = findViewById(R.id.yesButtonSection);
			okButtonLayout = findViewById(R.id.okbtnlayout);
			twoButtonLayout = findViewById(R.id.twobtnlayout);
			threeButtonLayout = findViewById(R.id.threeBtnlayout);

			// Phones always get the 8% sizing; tablets get 4% in portrait and 8% in landscape, and
			// onConfigurationChanged repeats the choice after rotation.
			if (!getResources().getBoolean(R.bool.isTablet)) {
				if (Build.VERSION.SDK_INT < 26) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				makeUIChanges();
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				makePortraitUIChanges();
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				makeUIChanges();
			}

			titleTextView.setText(title);
			tv.setTypeface(typeface);
			TextView secondaryMsg = (TextView) findViewById(R.id.message);
			secondaryMsg.setTypeface(typeface);
			close.setTypeface(typeface);
			no.setTypeface(typeface);
			ok.setTypeface(typeface);
			titleTextView.setTypeface(typeface);

			okButtonLayout.setBackgroundResource(R.drawable.button_pressed);
			yesButtonSection.setBackgroundResource(R.drawable.button_pressed);
			noSection.setBackgroundResource(R.drawable.button_pressed);
			closeSection.setBackgroundResource(R.drawable.button_pressed);

			// The close section is handled by the R.id.closeSection case of onClick.
			ClickBinder.bind(closeSection, this);

			// Single-button variant: the no section is hidden and the yes section gets weight 10,
			// so it fills the row.
			if (type == -1000) {
				close.setText(getResources().getString(R.string.recommok));
				tv.setText(decodedDescription);
				titleTextView.setText(title);
				noSection.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
						10.0F);
				yesButtonSection.setLayoutParams(params);
				ClickBinder.bind(yesButtonSection, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogThemeActivity.this.finish();
					}
				});

			} else if (type == 284 || type == 286) {

				// Link and message come from the upgrade record in AppState; 284 labels the second
				// button "no thanks" and 286 labels it "exit app".
				upgradeLink = AppState.getInstance().getUpgrade().getUpgrade_link();
				AppState.getInstance().getUpgrade().getUpgrade_version();

				tv.setText(Utils.decodeUnicodeEscapes(AppState.getInstance().getUpgrade().getUpgrade_message()));

				close.setText(getResources().getString(R.string.Install));

				if (type == 284) {
					no.setText(getResources().getString(R.string.no_thanks));
				} else {
					no.setText(getResources().getString(R.string.exit_app));
				}
			} else if (type == 5) {
				close.setText(getResources().getString(R.string.yes));
				no.setText(getResources().getString(R.string.no_thanks));
				tv.setText(decodedDescription);
			} else if (type == 25) {
				close.setText(getResources().getString(R.string.gotosettings));
				no.setText(getResources().getString(R.string.ignore));
				tv.setText(decodedDescription);
			} else if (type == 179) {
				close.setText(getResources().getString(R.string.gotosettings));
				no.setText(getResources().getString(R.string.ignore));
				tv.setText(decodedDescription);
			} else if (type == 180) {
				close.setText(getResources().getString(R.string.recommok));
				no.setText(getResources().getString(R.string.review_devices));
				tv.setText(decodedDescription);
			} else if (type == 6) {
				close.setText(getResources().getString(R.string.subscribe));
				no.setText(getResources().getString(R.string.no_thanks));
				tv.setText(decodedDescription);

			} else if (type == 1 || type == 11 || type == 17 || type == 175
					|| type == 9006 || type == 285 || type == 282 || type == 9
					|| type == 19 || type == 20 || type == 26 || type == 178
					|| type == 18) {

				// For types 11, 1 and 20, a title equal to the system-message string is replaced
				// by the info title; any other title is kept.
				if ((type == 11 || type == 1 || type == 20)
						&& title
								.equals(getResources().getString(
										R.string.systemmessage))) {
					titleTextView.setText(getResources().getString(
							R.string.msgbox_title_Info));
				}
				// These types show only the single OK layout, whose click handling is bound
				// further down.
				okButtonLayout.setVisibility(View.VISIBLE);
				twoButtonLayout.setVisibility(View.GONE);
				threeButtonLayout.setVisibility(View.GONE);
				tv.setText(decodedDescription);
			} else if (type == 27) {
				// Two-button variant with OK and "show answers"; the no section then opens the
				// quiz screen with answers shown.
				okButtonLayout.setVisibility(View.GONE);
				twoButtonLayout.setVisibility(View.VISIBLE);
				threeButtonLayout.setVisibility(View.GONE);
				close.setText(R.string.ok);
				no.setText(R.string.show_answers);
				tv.setText(decodedDescription);
			} else if (type == 14) {
				// The description is expected to be a numeric content id. parseInt throws on input
				// like "abc", so the catch shows the raw text; input like "42" shows a reminder
				// with the title and speaker. Both paths register the screen in the background
				// activities list.
				try {
					Integer.parseInt(decodedDescription);// string is an integer
					content = Utils.findContentById(decodedDescription, true);
					String title1 = Utils.decodeUnicodeEscapes(content.getTitle());

					if (content != null) {
						tv.setText(getResources().getString(
								R.string.remindermessage)
								+ " "
								+ title1
								+ " "
								+ getResources().getString(R.string.author)
								+ ":" + content.getSpeaker());

						AppState.getInstance().getBackgroundActivities()
								.add(this);
					}
				} catch (Exception e) {
					tv.setText(decodedDescription);
					AppState.getInstance().getBackgroundActivities().add(this);
				}
			} else if (type == 15) {
				okButtonLayout.setVisibility(View.VISIBLE);
				twoButtonLayout.setVisibility(View.GONE);
				threeButtonLayout.setVisibility(View.GONE);
				tv.setText(decodedDescription);

			} else if (type == 12 || type == 22) {
				// Types 22 and 23 switch to the single OK layout, while 12 and 13 keep the
				// two-button layout; all four build their text in setDownloadMessage.
				if (type == 22) {
					okButtonLayout.setVisibility(View.VISIBLE);
					twoButtonLayout.setVisibility(View.GONE);
					threeButtonLayout.setVisibility(View.GONE);
				}
				setDownloadMessage(decodedDescription, title, tv, secondaryMsg,
						type);
			} else if (type == 13 || type == 23) {
				if (type == 23) {
					okButtonLayout.setVisibility(View.VISIBLE);
					twoButtonLayout.setVisibility(View.GONE);
					threeButtonLayout.setVisibility(View.GONE);
				}
				setDownloadMessage(decodedDescription, title, tv, secondaryMsg,
						type);
			} else if (type == 177) {
				close.setText(getResources().getString(R.string.yes));
				no.setText(getResources().getString(R.string.no));
				tv.setText(decodedDescription);
			} else if (type == 181) {
				// Three-button variant with cancel hidden: the first button reads pause (181) or
				// resume (182), the second reads delete, and onClick handles both.
				okButtonLayout.setVisibility(View.GONE);
				twoButtonLayout.setVisibility(View.GONE);
				threeButtonLayout.setVisibility(View.VISIBLE);
				startNewContentButton.setText(getResources().getString(R.string.pause));
				submitButton.setText(getResources().getString(R.string.delete));
				cancelButton.setVisibility(View.GONE);
				tv.setText(decodedDescription);
			}
			else if (type == 182) {
				okButtonLayout.setVisibility(View.GONE);
				twoButtonLayout.setVisibility(View.GONE);
				threeButtonLayout.setVisibility(View.VISIBLE);
				startNewContentButton.setText(getResources().getString(R.string.resume));
				submitButton.setText(getResources().getString(R.string.delete));
				cancelButton.setVisibility(View.GONE);
				tv.setText(decodedDescription);
			}
			else if (type == 118) {
				// Like type -1000, but the finish listener goes on the close button itself rather
				// than on its section.
				close.setText(getResources().getString(R.string.recommok));
				tv.setText(decodedDescription);
				titleTextView.setText(title);
				noSection.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10.0F);
				yesButtonSection.setLayoutParams(params);
				ClickBinder.bind(close, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogThemeActivity.this.finish();
					}
				});

			} else if (type == 10) {
				// The description is treated as a content id; the content title and open-content
				// text are shown only when it is found, and the screen joins the finished
				// activities list either way.
				content = Utils.findContentById(decodedDescription, true);
				if (content != null) {
					StringBuilder txt = new StringBuilder();
					String action = getResources().getString(R.string.open_content);
					if (txt.toString().length() > 0) {
						String message = Utils.decodeUnicodeEscapes(txt.toString()
								+ " "
								+ getResources().getString(R.string.recommends_you)
								+ " " + "\"" + content.getTitle() + "\" \n" + action);
						secondaryMsg.setText(message);
						tv.setVisibility(View.GONE);
					} else {
						secondaryMsg.setText(action);

						String title1 = Utils.decodeUnicodeEscapes(content.getTitle());
						tv.setText(title1);
						tv.setVisibility(View.VISIBLE);
					}
					secondaryMsg.setVisibility(View.VISIBLE);
				}
				AppState.getInstance().getFinishedActivities().add(this);
			} else if (type == 16) {
				// Relabels the yes button as "edit"; the yes section then opens settings or the
				// list through launchNextScreen.
				close.setText(getResources().getString(R.string.edit));
				tv.setText(decodedDescription);
			} else {
				tv.setText(decodedDescription);
			}

			// finish only schedules destruction, so the broadcasts after it still go out: 20 and
			// 18 ask every screen to close the app, and 26 asks for the login screen.
			ClickBinder.bind(okButtonLayout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogThemeActivity.this.finish();
					if (type == 20) {
						Utils.sendLocalBroadcast("finish_all_activities_close_app", DialogThemeActivity.this, null);
					} else if (type == 26) {
						Utils.sendLocalBroadcast("switch_login_activity", DialogThemeActivity.this, null);
					} else if (type == 18) {
						Utils.sendLocalBroadcast("finish_all_activities_close_app", DialogThemeActivity.this, null);
					}
				}
			});

			// Clears dismissed so a type 177 dialog sends the delete broadcast from onDestroy.
			// Types 10, 12, 13 and 14 open content through launchNextScreen(false); the rest take
			// per-type actions below.
			ClickBinder.bind(yesButtonSection, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissed = false;
					if (type != 10 && type != 12 && type != 13 && type != 14) {
						if (type == 284) {
							// Both upgrade types open the link in a viewer and report it under
							// code 284.
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(upgradeLink));
							DialogThemeActivity.this.startActivity(intent);
							Utils.reportError(284, "URL " + upgradeLink,
									AppState.getInstance().getDeviceId(DialogThemeActivity.this),
									DialogThemeActivity.this, null);
						} else if (type == 286) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(upgradeLink));
							DialogThemeActivity.this.startActivity(intent);
							Utils.reportError(284, "URL " + upgradeLink,
									AppState.getInstance().getDeviceId(DialogThemeActivity.this),
									DialogThemeActivity.this, null);
						} else if (type == 16) {
							// Settings open only when no refresh is in progress; otherwise the
							// dialog just closes at the end of this listener.
							if (!AppState.getInstance().isRefreshing()) {
								launchNextScreen(true);
							}
						} else if (type == 25) {
							if (!AppState.getInstance().isRefreshing()) {
								launchNextScreen(true);
							}
						} else if (type == 179) {
							if (!AppState.getInstance().isRefreshing()) {
								launchNextScreen(true);
							}
						} else if (type == 180) {
							DialogThemeActivity.this.finish();
						} else if (type != 6 && type != 9008) {
							if (type == 21) {
								Bundle channelBundle = new Bundle();
								channelBundle.putString("channame", decodedDescription);
								Utils.sendLocalBroadcast("action_invalid_channel", DialogThemeActivity.this, channelBundle);
							} else if (type == 5) {
								// copy the internal content folder to external storage
								File filesDir = DialogThemeActivity.this.getFilesDir();
								// The copy is skipped when both paths match ignoring case, so a
								// folder is never copied onto itself; if external storage is
								// missing, a notification is posted instead.
								File internalDir = new File(filesDir, "/dhq");
								File externalDir = new File(AppConfig.externalStorageDir + "/dhq");
								if (externalDir.exists()) {
									try {
										if (!internalDir.getAbsolutePath().equalsIgnoreCase(externalDir.getAbsolutePath())) {
											Utils.copyDirectory(internalDir, externalDir);
										}
									} catch (Exception ex) {
										Utils.logException(ex, "", "");
									}
								} else {
									NotificationHelper.sendNotification(DialogThemeActivity.this,
											getResources().getString(R.string.systemmessage),
											getResources().getString(R.string.sdcard_removed),
											9006, 0, false, "");
								}
							}
						}
					} else {
						launchNextScreen(false);
					}
					// Type 286 stays on screen after the link opens; every other type finishes
					// here.
					if (type != 286) {
						DialogThemeActivity.this.finish();
					}
				}
			});

			ClickBinder.bind(noSection, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set first so onDestroy sees a declined choice. 180 opens the support web
					// screen, 27 opens the quiz answers, 10 asks the list to refresh, and 286
					// broadcasts app close.
					dismissed = true;
					if (type == 180) {
						launchNextScreen(true);
					} else if (type == 27) {
						launchNextScreen(false);
						DialogThemeActivity.this.finish();
					} else if (type != 286) {
						if (type == 10) {
							Utils.sendLocalBroadcast("refresh_view", DialogThemeActivity.this, null);
						}
						DialogThemeActivity.this.finish();
					} else {
						Utils.sendLocalBroadcast("finish_all_activities_close_app", DialogThemeActivity.this, null);
						DialogThemeActivity.this.finish();
					}
				}
			});

		} catch (Exception ex) {
			Utils.logException(ex, "onCreate", DialogThemeActivity.TAG);
		}
	}

	/**
	 * Tablet portrait sizing at 4% of the display height; for example, a 2000 px display gives 80
	 * px bars, and the close section's width matches the top bar height.
	 */
	private void makePortraitUIChanges() {
		try {
			Display display = getWindowManager().getDefaultDisplay();
			screenHeight = display.getHeight();

			topBar.getLayoutParams().height = (int) (screenHeight * 0.04);
			closeSection.getLayoutParams().width = (int) (screenHeight * 0.04);
			okButtonLayout.getLayoutParams().height = (int) (screenHeight * 0.04);
			twoButtonLayout.getLayoutParams().height = (int) (screenHeight * 0.04);

		} catch (Exception ex) {
			Utils.logException(ex, "makePotraitUIChanges", DialogThemeActivity.TAG);
		}

	}

	/**
	 * Sizing at 8% of the display height; a 2000 px display gives 160 px bars.
	 */
	private void makeUIChanges() {
		try {
			Display display = getWindowManager().getDefaultDisplay();
			screenHeight = display.getHeight();

			topBar.getLayoutParams().height = (int) (screenHeight * 0.08);
			closeSection.getLayoutParams().width = (int) (screenHeight * 0.08);
			okButtonLayout.getLayoutParams().height = (int) (screenHeight * 0.08);
			twoButtonLayout.getLayoutParams().height = (int) (screenHeight * 0.08);
		} catch (Exception ex) {
			Utils.logException(ex, "makeUIChanges", DialogThemeActivity.TAG);

		}
	}

	/**
	 * Re-applies the sizing for the new orientation so the bars track rotation.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			makePortraitUIChanges();
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			makeUIChanges();
		}
	}

	/**
	 * Finds content by the id in the description and maps its type "v", "audio" or "pdf" to a
	 * label; other types leave the label empty. A title containing "Complete" gives a success
	 * text. Otherwise itemId 9006, 9008 or 265 selects a storage message, and any other value
	 * gives a download error. When content is not found, the text is left unchanged.
	 */
	private void setDownloadMessage(String description, String title,
			TextView tv, TextView secondaryMsg, int type) {
		String contentType = "";

		content = Utils.findContentById(description, true);

		if (content != null) {
			String title2 = Utils.decodeUnicodeEscapes(content.getTitle());
			if (content.getType().equalsIgnoreCase("v")) {
				contentType = getResources().getString(R.string.video);
			} else if (content.getType().equalsIgnoreCase(
					"audio")) {
				contentType = getResources().getString(R.string.audio);
			} else if (content.getType().equalsIgnoreCase("pdf")) {
				contentType = getResources().getString(R.string.pdf);
			}

			if (title.contains("Complete")) {
				tv.setText(getResources().getString(
						R.string.successfull_download)
						+ " "
						+ contentType
						+ ".\n"
						+ getResources().getString(R.string.title)
						+ ":"
						+ title2 + "\n " + getResources().getString(R.string.author) + ":" + content.getSpeaker());

			} else if (itemId != 9008 && itemId != 265) {
				if (itemId == 9006) {
					tv.setText(title2 + "\n"
							+ getResources().getString(R.string.sdcardabsent));
				} else {
					tv.setText(getResources().getString(R.string.download_error)
							+ " " + contentType + ".\n"
							+ getResources().getString(R.string.title) + ": "
							+ title2);
				}
			} else {
				tv.setText(itemId == 9008
						? getResources().getString(R.string.sdcardabsent_lowcache)
						: getResources().getString(R.string.nospace_sdcard));
			}

		}

		// Runs even when the content is not found, so each download dialog joins the foreground
		// activities list.
		AppState.getInstance().getForegroundActivities().add(this);
	}

	/**
	 * Picks the next screen from type and offline state, and starts it with CLEAR_TOP and
	 * SINGLE_TOP so an existing instance is reused. A non-null content passes its cid and starts
	 * syncing; otherwise bool travels as the "settings" extra. Only type 180 finishes here, and
	 * any exception is swallowed.
	 */
	private void launchNextScreen(boolean bool) {
		try {

			Intent intent;
			// Type 16 while online falls through to the list screen.
			if(((AppState.getInstance().isOffline() && type == 16)) || type == 25)
			{
				intent = new Intent(this,
						SettingsActivity.class);
				intent.putExtra("splashscreen", true);
			}
			else if(type == 179)
			{
				intent = new Intent(this, SettingsActivity_New.class);
			}
			else if(type == 180)
			{
				intent = new Intent(this, ActionButtonWebview.class);
				intent.putExtra("url", AppConfig.defaultMessage);
				intent.putExtra("title",getResources().getString(R.string.support));
				intent.putExtra("actionbuttonscreentype",3);
			}
			else if(type == 27){
				intent = new Intent(this, QuizPagesActivity.class);
				intent.putExtra("show_ans", true);
			}
			else {
				intent = new Intent(this, ListActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (content != null) {
				intent.putExtra("activitytolaunch", content.getCid());
				AppState.getInstance().setShareUrl("");
				AppState.getInstance().setSyncing(true);
			} else {
				intent.putExtra("settings", bool);
			}


			if(type == 180){
				startActivity(intent);
				finish();

			}else {
				startActivity(intent);
			}
		}
		catch (Exception ex){}
	}

	@Override
	protected void onResume() {
		// Resumes timing and registers the close-app receiver; type 20 skips the stored
		// pause/resume handling.
		Utils.startAppTimer();

	    registerReceivers();

		if (type != 20) {
			pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
			Utils.handleAppResume(DialogThemeActivity.this, pauseResumePrefs);
		}


		super.onResume();


	}

	@Override
	protected void onPause() {
		// Reports time spent on this screen before pausing.
		Utils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Runs whichever way the dialog closed, including the close-app broadcast, so these
		// per-type broadcasts always fire.
		if (type == 9) {
			stopService(new Intent(this, BackGroundContentReciever.class));
			Utils.sendLocalBroadcast("finish_grid_activity", this, null);
		} else if (type == 19) {
			Utils.sendLocalBroadcast("finish_activity", this,
					null);
		} else if (type == 177) {
			notifyDeleteContent();
		}else if(type == 178){
			Utils.sendLocalBroadcast("action_delete_content", this,
					null);
		}

		// The receiver registered in onResume is released only here.
		Utils.unregisterLocalReceiver(this, finishReceiver);
		super.onDestroy();
	}

	private void notifyDeleteContent() {
		// dismissed defaults to false, so a type 177 dialog closed by any path other than no or
		// close still sends the delete broadcast and sets deleteAllowed.
		if (dismissed) {
			Utils.sendLocalBroadcast("action_no_delete_content",
					this, null);
		} else {
			Utils.sendLocalBroadcast("action_delete_content", this,
					null);
			VideoPlayerScreen.deleteAllowed = true;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.startNewContent:
			// Resume: the stored percentage is written back with the flag "true", and the download
			// restarts from the saved chunk index.
			if(type == 182) {
				if(content!=null) {
					int courseDownloadPercentage = LocalDataStore.getInstance().getDownloadPercentage(content.getCid());
					LocalDataStore.getInstance().updateDownloadProgress(content.getCid(), courseDownloadPercentage+"", "true");

					String index = LocalDataStore.getInstance().getChunkIndex(content.getCid());
					Utils.startDownload(index,
							content.getCid(), content, this,
							null, 3);
				}
				finish();
			}
			else if(type == 181)
			{
				// Pause: a task id of 0 means there is no task, so only the dialog closes;
				// otherwise the progress flag becomes "false" and CacheManager pauses the task.
				int downloadId = LocalDataStore.getInstance().getDownloadTaskId(cid);
				if(downloadId != 0)
				{
					int courseDownloadPercentage = LocalDataStore.getInstance().getDownloadPercentage(cid);
					LocalDataStore.getInstance().updateDownloadProgress(cid, courseDownloadPercentage+"", "false");

					CacheManager.getInstance().pause(downloadId);
				}
				finish();
			}
			break;
		case R.id.btnSubmit:
			// dismissed is still false here, so this sends the delete broadcast; the task is
			// paused before its files are deleted.
			notifyDeleteContent();
			int downloadId = LocalDataStore.getInstance().getDownloadTaskId(cid);
			String downloadPath = LocalDataStore.getInstance().getDownloadPath(cid);
			if(downloadId!=0)
			{
				CacheManager.getInstance().pause(downloadId);

				CacheManager.getInstance().deleteCid(downloadId, downloadPath);
			}
			finish();
			break;
		case R.id.btnCancel:
			finish();
			break;
		case R.id.closeSection:
			// Close always counts as declined. 286 and 18 close the app, 20 ends the splash screen
			// and 26 switches to login before finishing.
			dismissed = true;
			if (type != 286 && type != 18) {
				if (type == 20) {
					Utils.sendLocalBroadcast("finish_splash", this,
							null);
				} else if (type == 26) {
					Utils.sendLocalBroadcast("switch_login_activity", this, null);
				}
			} else {
				Utils.sendLocalBroadcast(
						"finish_all_activities_close_app", this, null);
			}
			finish();

			break;
		default:
			// Any other view id simply closes the dialog.
			finish();
		}
	}

	/**
	 * Left empty so the back key cannot dismiss the dialog.
	 */
	@Override
	public void onBackPressed() {
	}


	/**
	 * Register the Broadcast receivers
	 */
	private void registerReceivers() {
		try {
			IntentFilter filter = new IntentFilter();
			// Listens only for the close-app action, at priority 1.
			filter.setPriority(1);
			filter.addAction("finish_all_activities_close_app");
			Utils.registerLocalReceiver(this, filter, finishReceiver);
		} catch (Exception ex) {
		}
	}

	/**
	 * Closes this dialog when any component broadcasts the app-close action; other actions are
	 * ignored.
	 */
	private class FinishAllReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					DialogThemeActivity.this.finish();
				}
			} catch (Exception ex) {
			}
		}
	}
}
