/*
 * Asks the server whether a newer app build exists and turns the answer into upgrade
 * notifications, account lock handling or a token refresh, falling back to stored upgrade records
 * when there is no network. doInBackground returns the raw reply on success or the markers
 * "offline" and "timedout", and onPostExecute hands that string to handleUpdateResult, which runs
 * the offline-duration check and clears its tracking row after any other non-null reply. The two
 * methods share the upgrade data and the live flag through the AppState singleton: the offline
 * branch sets live when it shows an upgrade notice, and that later suppresses the offline-limit
 * notice.
 */
package app.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;

import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.UpgradeVo;
import com.icicipru.iSmartQuotes.R;

import org.json.JSONObject;

public class CheckForUpdateTask extends AsyncTask<Void, Void, String> {
	
	private String deviceId;
	private int requestType;
	private Context context;
	private JsonServices jsonService;
	
	public CheckForUpdateTask(Context context,int requestType,String deviceId){
		this.context = context;
		jsonService = new JsonServices(context);
		this.requestType = requestType;
		this.deviceId = deviceId;
	}

	@Override
	@SuppressLint("StringFormatInvalid")
	protected String doInBackground(Void... params) {
		
		// Read once up front because the default upgrade message below is formatted with it.
		String app_name = context.getResources().getString(R.string.app_name);

		if (Utils.isNetworkAvailable(context)) {
			String response = null;
			try {
				EncryptedDbHelper.getInstance(context);

				JSONObject deviceJson = Utils.buildDeviceInfoJson(context,requestType, deviceId);
																	
				response = jsonService.sendApiRequest(
						deviceJson.toString(),
						"CheckForUpdate.aspx",
						9065);
				Utils.logWithLevel("e", "Check for update:",response);
				// Only a real reply is parsed; the two marker strings are returned unchanged from
				// the else branch below, so handleUpdateResult can tell them apart.
				if(response != null && !response.equals("offline") && !response.equals("timedout")){
					JSONObject respinse = new JSONObject(response);
						
					// Runs for every parsed reply before the branches, so a lock is cleared first
					// and only a resp of 3 with sub_code AL below sets it again.
					AppUiUtils.resetLockState();

					// A reply carrying upgrade_type is treated as upgrade data; only replies
					// without it are checked for a resp error code.
					if(respinse.has("upgrade_type")){
							
						UpgradeVo upgradeRequest = new UpgradeVo();
						upgradeRequest.setUpgrade_type(respinse.optString("upgrade_type"));
						upgradeRequest.setUpgrade_version(respinse.optString("latest_version"));
						upgradeRequest.setUpgrade_link(respinse.optString("download_link"));
						String upgradeMsg = respinse.optString("release_notes");
						String latest_version = respinse.optString("latest_version");
						// Empty release notes are replaced by the default resource text, filled
						// with the app name and latest_version. optString gives an empty string
						// for a missing key, so an absent field also takes the default.
						upgradeMsg = upgradeMsg.equals("") ? String.format(
								context.getResources().getString(
										R.string.app_upgrade_default_message),
								app_name, latest_version) : upgradeMsg;
								upgradeRequest.setUpgrade_message(upgradeMsg);
								upgradeRequest.setUpgrade_deadline("");
								
								// Five fields are joined with the separator in this order; the
								// offline branch splits a stored notification description on the
								// same separator and reads indexes 0 to 4 in the same order.
								String upgradeInfo = upgradeRequest.getUpgrade_type()
										+ "%91~" + upgradeRequest.getUpgrade_version()
								+ "%91~" + upgradeRequest.getUpgrade_link()
								+ "%91~" + upgradeRequest.getUpgrade_message()
								+ "%91~" + upgradeRequest.getUpgrade_deadline();	
								
					
					
					
					
							// Stored even when the type is neither FORCE nor OPTIONAL or the
							// version is not newer, so AppState holds the last upgrade reply in
							// every case.
							AppState.getInstance().setUpgrade(upgradeRequest);
							
							// Other upgrade types are only stored and get no notification.
							if(upgradeRequest.getUpgrade_type().equalsIgnoreCase("FORCE") || upgradeRequest.getUpgrade_type().equalsIgnoreCase("OPTIONAL")){

								// Notifies only when the server version is newer than the
								// version_name resource, as judged by Utils.isVersionGreater.
								if (Utils.isVersionGreater(
										upgradeRequest.getUpgrade_version(),
										context.getResources().getString(
												R.string.version_name))) {
									try {
										// FORCE uses 286 and OPTIONAL uses 284 for both calls;
										// these are the same keys the offline branch reads and a
										// resp of 4 deletes.
										if (upgradeRequest.getUpgrade_type().equalsIgnoreCase(
												"FORCE")) {
											Utils.showNotification(
													upgradeInfo,
													286,
													context.getResources().getString(
															R.string.upgrademessage), true,
													286);
											NotificationHelper
													.sendNotification(
															context,
															context.getResources()
																	.getString(
																			R.string.upgrademessage),
															upgradeRequest
																	.getUpgrade_message(),
															286,
															0, true, "");

											// Set only on the FORCE path.
											AppState.getInstance().setNightMode(true);
										} else if (upgradeRequest
												.getUpgrade_type()
												.equalsIgnoreCase("OPTIONAL")) {
											Utils.showNotification(
													upgradeInfo,
													284,
													context.getResources().getString(
															R.string.upgrademessage), true,
													284);
											NotificationHelper
											.sendNotification(
													context,
													context.getResources()
													.getString(
															R.string.upgrademessage),
															upgradeRequest
													.getUpgrade_message(),
													284,
													0, true, "");
										}
									} catch (Exception e) {
										Utils.logException(e, "doInBackground", CheckForUpdateTask.class.getSimpleName());
									}
								}
							}
						
				}else if(respinse.has("resp")){
					String errorResp = respinse.optString("resp");
						// A resp of 4 removes both stored upgrade records, so a later run without
						// network finds neither and shows no upgrade notice.
						if (errorResp.equalsIgnoreCase("4")) {
							LocalDataStore.getInstance().deleteNotifications("286");
							LocalDataStore.getInstance().deleteNotifications("284");
						}
						if (errorResp.equalsIgnoreCase("3")) {
							// An account-lock reply reports the server-supplied texts and then
							// locks; any other resp of 3 starts a token refresh on a new
							// JsonServices instance.
							if(respinse.optString("sub_code").equals("AL")){
								AppUiUtils.reportAccountLock(respinse.optString("lock_msg"), respinse.optString("info_url"), respinse.optString("img_url"), respinse.optString("action_button_text"));
								AppUiUtils.lockAccount(context);
							}else{

								Utils.logWithLevel("e", "Token Expired",
										"Hitting Refresh Task:jsonService");
								JsonServices jsonServices = new JsonServices(context);
								jsonServices.startRefresh(context, false, null);
							}
						}
					}
				}else{
					if (response != null && response.equals("offline")) {
						return "offline";
					} else if (response != null && response.equals("timedout")) {
						return "timedout";
					}
				}
			}catch (Exception e) {
				Utils.logException(e, "doInBackground", CheckForUpdateTask.class.getSimpleName());
				// Any exception, including a JSON parse error, is reported as offline, which makes
				// handleUpdateResult run the offline-duration check.
				return "offline";
			}
			// On success this is the raw JSON text. When the service returned null it stays null,
			// and handleUpdateResult then does nothing.
			return response;
		} else {
			//Send custom notification
			if (LocalDataStore.getInstance().getNotifications("286").size() > 0) {
				NotificationsVO notificationsVO = (NotificationsVO) LocalDataStore.getInstance()
						.getNotifications("286").get(0);

				try {
					// A description with fewer than five parts throws at the first missing index;
					// the catch logs it, and the fields already set keep their new values.
					String[] upgdinfo = notificationsVO.getDesc()
							.split("%91~");

					AppState.getInstance().getUpgrade()
							.setUpgrade_type(upgdinfo[0]);
					AppState.getInstance().getUpgrade()
							.setUpgrade_version(upgdinfo[1]);
					AppState.getInstance().getUpgrade()
							.setUpgrade_link(upgdinfo[2]);
					AppState.getInstance().getUpgrade()
							.setUpgrade_message(upgdinfo[3]);
					AppState.getInstance().getUpgrade()
							.setUpgrade_deadline(upgdinfo[4]);
				} catch (Exception e) {
					Utils.logException(e, "doInBackground", CheckForUpdateTask.class.getSimpleName());
				}

				String upgrade_version = AppState.getInstance().getUpgrade()
						.getUpgrade_version();
				String current_version = context.getResources().getString(
						R.string.version_name);

				// An empty version or NA skips the notice.
				if (!upgrade_version.equals("")&& !upgrade_version.equalsIgnoreCase("NA")) {
					if (Utils.isVersionGreater(upgrade_version,
							current_version)) {

						// Marks live so that handleUpdateResult does not also send the
						// offline-limit notice after this upgrade notice.
						AppState.getInstance().setLive(true);
						NotificationHelper
								.sendNotification(
										context,
										context.getResources()
												.getString(
														R.string.upgrademessage),
										AppState.getInstance().getUpgrade().getUpgrade_message(),
										286,
										0, true, "");
						// Only the FORCE path closes all activities; the OPTIONAL path below only
						// notifies.
						Utils.sendLocalBroadcast(
								"finish_all_activities_close_app",
								context, (Bundle) null);
					}
				}
			}else if(LocalDataStore.getInstance().getNotifications("284").size() > 0){
				NotificationsVO notificationsVO = (NotificationsVO) LocalDataStore.getInstance()
						.getNotifications("284").get(0);

				try {
					String[] upgdinfo = notificationsVO.getDesc()
							.split("%91~");

					AppState.getInstance().getUpgrade()
							.setUpgrade_type(upgdinfo[0]);
					AppState.getInstance().getUpgrade()
							.setUpgrade_version(upgdinfo[1]);
					AppState.getInstance().getUpgrade()
							.setUpgrade_link(upgdinfo[2]);
					AppState.getInstance().getUpgrade()
							.setUpgrade_message(upgdinfo[3]);
					AppState.getInstance().getUpgrade()
							.setUpgrade_deadline(upgdinfo[4]);
				} catch (Exception e) {
					Utils.logException(e, "doInBackground", CheckForUpdateTask.class.getSimpleName());
				}

				String upgrade_version = AppState.getInstance().getUpgrade()
						.getUpgrade_version();
				String current_version = context.getResources().getString(
						R.string.version_name);

				if (!upgrade_version.equals("") && !upgrade_version.equalsIgnoreCase("NA")) {
					if (Utils.isVersionGreater(upgrade_version,
							current_version)) {

						AppState.getInstance().setLive(true);
						NotificationHelper
								.sendNotification(
										context,
										context.getResources()
												.getString(
														R.string.upgrademessage),
										AppState.getInstance().getUpgrade().getUpgrade_message(),
										284,
										0, true, "");
					}
				}
			}
			// Returned whether or not a notice was shown, so the offline-duration check runs after
			// every run without network.
			return "offline";
		}
	}

	/**
	 * Acts on doInBackground's result: offline runs the interval check, timedout changes nothing,
	 * any other non-null reply deletes row 1 of the interval table, and null does nothing.
	 */
	public void handleUpdateResult(String result) {
		try {
				if (result != null && result.equals("offline")) {

					// Creates row 1 on the first offline result so that the interval day read next
					// exists; the row stays until a successful reply deletes it.
					if (!LocalDataStore.getInstance().existsInTable("1", "access_interval_check_table",
							"_id")) {
						LocalDataStore.getInstance().saveAccessIntervalDay(context, 1);

					}

					String intervalDay = LocalDataStore.getInstance()
							.getIntervalCheckDay(1);

					long offline_day = 604800000L;

					// The same constant is passed as an argument and used as the limit; once
					// Utils.getElapsedTime reports more than it, all activities are closed.
					if (Utils.getElapsedTime(context,intervalDay,offline_day) > offline_day) {
						Utils.sendLocalBroadcast("finish_all_activities_close_app",context, (Bundle) null);
						// The system notice is guarded by the live flag, which is set right after
						// sending so repeats are suppressed; an offline upgrade notice has already
						// set it.
						if (!AppState.getInstance().isLive()) {
							Log.e("isFromCheckForUpdate", "isFromCheckForUpdate");
							NotificationHelper
									.sendNotification(
											context,
											context.getResources()
													.getString(R.string.systemmessage),
											context.getResources().getString(
													R.string.offlinelimitexpired),
											20, 0,
											false,"");

							AppState.getInstance().setLive(true);
						}
					}
				// Checked on every offline result, not only when the limit is passed.
				if(LocalDataStore.getInstance().hasAccountLock()){
					AppUiUtils.lockAccount(context);
				}
				} else if (result != null && result.equals("timedout")) {

				} else if (result != null) {
					// Deleting the row restarts the offline period: the next offline result
					// recreates it through saveAccessIntervalDay.
					LocalDataStore.getInstance().deleteRow("1", "access_interval_check_table",
							"_id");
				}
		} catch (Exception e) {
			Utils.logException(e, "onPostExecute", CheckForUpdateTask.class.getSimpleName());
		}
	}
	
	@Override
	public void onPreExecute(){}

	@Override
	public void onPostExecute(String result){
		// Runs on the main thread with the string doInBackground returned.
		handleUpdateResult(result);
	}
}
