package com.cysaro.dronalite.services;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.TimeUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.ShareToFeedVO;
import com.icicipru.iSmartQuotes.R;
import app.db.LocalDataStore;
import app.storage.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonServices extends Observable {

	private Context context;
	private boolean busy;
	boolean flag = false;
	public static Boolean forceRefresh = false;


	/**
	 * Posts migrated-info JSON to UserAccount.aspx. The result is "offline", "timedout", the raw
	 * response, or null.
	 */
	public class GetMigrateInfoTask extends AsyncTask<Void, Void, String> {

		Context context;
		JsonServices jsonServices;

		private GetMigrateInfoTask(Context context) {
			this.context = context;
			this.jsonServices = new JsonServices(context);
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			if (Utils.isNetworkAvailable(context)) {
				JSONObject data;
				String resp = null;
				try {
					data = Utils.buildMigratedInfoJson(context);
					resp = sendApiRequest(data.toString(), "UserAccount.aspx", 9065);
					// "offline" and "timedout" pass through as sentinel values that
					// handleUserResponse turns into notifications. null means no response.
					if(resp == null || resp.equals("offline") || resp.equals("timedout")) {
						if(resp != null && resp.equals("offline"))
							return "offline";
						else if(resp != null && resp.equals("timedout"))
							return "timedout";
						else
							return resp;
					} else
						return resp;
				} catch (Exception ex) {

				}
				// If an exception occurs after the request, the response already received is still
				// returned; otherwise this is null, which handleUserResponse ignores.
				return resp;
			} else {
				return "offline";
			}
		}

		@Override
		public void onPostExecute(String resp) {
			handleUserResponse(resp);
		}

		public void handleUserResponse(String string) {
			try {
				if(string != null && string.equals("offline")) {
					NotificationHelper.sendNotification(
							context,
							context.getResources().getString(
									R.string.systemmessage),
							context.getResources().getString(
									R.string.no_connectivity), 1, 0,
							false, "");
				} else if(string != null && string.equals("timedout")) {
					NotificationHelper
							.sendNotification(
									context,
									context.getResources()
											.getString(
													R.string.systemmessage),
									context.getResources()
											.getString(
													R.string.connection_timeout_exception),
									1, 0, false, "");
				} else if (string != null) {
					JSONObject jObject = null;
					try {
						jObject = new JSONObject(string);
						// A "resp" key carries an error code. Only codes 0, 1 and 2 produce a
						// notification; other codes are ignored.
						if (jObject.has("resp")) {
							String resp_code = jObject.optString("resp");
							if (resp_code.equalsIgnoreCase("0")) {
								NotificationHelper
										.sendNotification(
												context,
												context.getResources().getString(R.string.systemmessage),
												context.getResources().getString(R.string.server_exception),
												1, 0, false, "");
							} else if (resp_code.equalsIgnoreCase("1")) {
								NotificationHelper
										.sendNotification(
												context,
												context.getResources().getString(R.string.systemmessage),
												context.getResources().getString(R.string.invalid_request),
												1, 0, false, "");
							} else if (resp_code.equalsIgnoreCase("2")) {

								String supportEmail = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
								String displayMessage = context.getResources().getString(R.string.user_not_found);

								// If the support email is empty, the default support id from
								// resources is appended instead.
								if (!supportEmail.isEmpty() && !supportEmail.equals("")) {
									displayMessage += supportEmail;
								} else {
									displayMessage +=
											context.getResources().getString(R.string.default_support_id);
								}
								NotificationHelper
										.sendNotification(
												context,
												context.getResources().getString(R.string.systemmessage),
												displayMessage,
												1, 0, false, "");
								// On code 2 the user is not known, so meta is reset and listeners
								// are told that migration did not happen.
								AppState.getInstance().resetMeta();
								Utils.sendLocalBroadcast("migration_Not_done", context, null);
							}
						} else {
							// If there is neither "resp" nor user_info, nothing is changed.
							if (jObject.has("user_info")){
								JSONObject user_info = jObject.optJSONObject("user_info");
								// Meta is reset before the user fields are filled so nothing from
								// an earlier user carries over. Missing keys become "" through
								// optString.
								AppState.getInstance().resetMeta();
								AppState.getInstance().getMeta().getUserVO().setUserId(user_info.optString("uid"));
								AppState.getInstance().getMeta().getUserVO().setName(user_info.optString("user_name"));
								AppState.getInstance().getMeta().getUserVO().setEmailID(user_info.optString("user_email"));
								AppState.getInstance().getMeta().getUserVO().setUser_group(user_info.optString("user_group"));
								AppState.getInstance().getMeta().getUserVO().setDesignation(user_info.optString("user_desig"));
								AppState.getInstance().getMeta().getUserVO().setUser_profile_image(user_info.optString("user_profile_image"));
								AppState.getInstance().getMeta().getUserVO().setUser_curr_country(user_info.optString("user_curr_country"));
								AppState.getInstance().getMeta().getUserVO().setUser_curr_city(user_info.optString("user_curr_city"));
								AppState.getInstance().getMeta().getUserVO().setUser_about(user_info.optString("user_about"));
								String channel_id = user_info.optString("channel_id");
								AppState.getInstance().getMeta().getUserVO().setChannel_id(channel_id);
								LocalDataStore.getInstance().saveUserRegistration(AppState.getInstance().getMeta().getUserVO().getUserId(), AppState.getInstance().getDeviceId(context), "", user_info.toString(), "","true",channel_id);
								AppState.getInstance().setTitle(AppState.getInstance().getMeta().getUserVO().getUserId());
								// Meta is saved only after all user fields are set, and before
								// offline content is loaded and the uid is handled.
								LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
								JsonServices jserv = new JsonServices(context);
								jserv.loadOfflineContent(context, false);
								Utils.handleUidResponse(AppState.getInstance().getMeta().getUserVO().getUserId(),
										AppState.getInstance().getDeviceId(context), context, false, true);
							}
						}
					} catch (Exception ex) {
						Utils.reportError(
								9085,
								"Error in PostExecute hitGetMigrateInfoTask JsonServices :UserAccount.aspx"
										+ ex.toString(),
								AppState.getInstance().getDeviceId(context),
								context, ex);
						Utils.logException(ex, "", "");
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Copies the old external dhq folder into internal storage, then posts registration JSON to
	 * migrateuser.aspx.
	 */
	public class MigrateUserTask extends AsyncTask<Void, Void, String> {

		Context context;
		JsonServices jsonServices;
		File oldDir,newDir;
		File filesDir;
		boolean canMigrate;



		private MigrateUserTask(Context context) {
			this.context = context;
			this.jsonServices = new JsonServices(context);
		}

		@Override
		protected String doInBackground(Void... params) {
			if (Utils.isNetworkAvailable(context)) {
				JSONObject data;
				String resp = null;
				try {
					filesDir = context.getFilesDir();

					oldDir= new File(AppConfig.externalStorageDir +"/dhq");
					// The leading slash is still resolved under filesDir, giving filesDir/dhq.
					newDir = new File(filesDir, "/dhq");
					if (oldDir.exists()) {
						canMigrate = Utils.copyFileOrDirectory(oldDir, newDir);
					}else {
						// With no old folder there is nothing to copy, so migration may go ahead.
						canMigrate = true;
					}

					data = Utils.buildRegistrationJson(context);
					resp = sendApiRequest(data.toString(), "migrateuser.aspx", 9065);
					if(resp == null || resp.equals("offline") || resp.equals("timedout")) {
						if(resp != null && resp.equals("offline"))
							return "offline";
						else if(resp != null && resp.equals("timedout"))
							return "timedout";
						else
							return resp;
					} else
						return resp;
				} catch (Exception ex) {

				}
				return resp;
			} else {
				return "offline";
			}
		}

		@Override
		public void onPostExecute(String resp) {
			handleMigrationResponse(resp);
		}

		public void handleMigrationResponse(String string) {

			String did = AppState.getInstance().getDeviceId(context);
			String uid = LocalDataStore.getInstance().getUserId(did);
			String channelid = LocalDataStore.getInstance().getChannelId(did, context);
			// canMigrate is set in doInBackground and read here; AsyncTask makes it visible on
			// this thread. If copying the old dhq folder failed, the server response is ignored
			// and nothing is stored.
			if (string != null && canMigrate) {
				String deferredHitsOfUID = "";
				try {

					JSONObject mJsonObject = new JSONObject(string);
					// A "resp" key means the server refused the migration, whatever its code. A
					// response with neither "resp" nor access_token changes nothing.
					if(mJsonObject.has("resp")){

						mJsonObject.optString("resp");

						Utils.sendLocalBroadcast("migration_Not_done", context, null);
					}else {
						if(mJsonObject.has("access_token")){
							String access_token = mJsonObject.optString("access_token");
							String refresh_token = mJsonObject.optString("refresh_token");
							// optInt returns 0 when expires_in is missing, and the value is
							// widened to long.
							long expires_in = mJsonObject.optInt("expires_in");

							String Token_RegisteredAt = TimeUtils.formatCurrentDate(context);

							// uid and channelid come from the local store, not from the response.
							// The whole raw response is saved as the registration payload, and
							// deferredHitsOfUID is always "".
							LocalDataStore.getInstance().saveUserRegistrationWithToken(uid, AppState.getInstance().getDeviceId(context), deferredHitsOfUID, string, "drona5_team1496", "true", channelid, access_token, refresh_token, expires_in, Token_RegisteredAt);
							Utils.sendLocalBroadcast("action_hit_migration_api_done", context, null);
						}
					}
				} catch (Exception ex) {
					Utils.logException(ex, "onPostExecute", "HitMigrateUserTask");
				}

			}

		}
	}


	/**
	 * Fetches the server's list of downloaded content, parses it in the background and removes
	 * local downloads not on that list.
	 */
	public class GetMyDownloadsTask extends AsyncTask<Void, Void, String> {

		Context context;
		JsonServices jsonServices;

		private GetMyDownloadsTask(Context context) {
			this.context = context;
			this.jsonServices = new JsonServices(context);
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... args) {
			String resp = null;
			if (Utils.isNetworkAvailable(context)) {
				try {
					JSONObject jObj = new JSONObject();
					jObj.put("type", "getMydownloadContent");
					jObj.put("data", Utils.buildUidChannelJson(context));
					resp = sendApiRequest(jObj.toString(), "ContentDownload.aspx", 9065);
					if(resp == null || resp.equals("offline") || resp.equals("timedout")) {
						if(resp != null && resp.equals("offline"))
							return "offline";
						else if(resp != null && resp.equals("timedout"))
							return "timedout";
						else
							return resp;
					} else {
						JSONObject result = new JSONObject(resp);
						// The key is matched exactly as spelled. If it is missing or not an array,
						// no local downloads are deleted.
						if (result.has("mydownlaodContent")) {
							JSONArray mydownloadContent = result.optJSONArray("mydownlaodContent");
							if(mydownloadContent != null) {
								ArrayList<String> listDownloadedCids=new ArrayList<String>();
								for (int i = 0; i < mydownloadContent.length(); i++) {
									JSONObject onlyDownloadContent = mydownloadContent.optJSONObject(i);
									if (onlyDownloadContent != null) {
										JSONObject content = onlyDownloadContent.optJSONObject("content_json");
										if (content != null) {
											// The download date lives on the wrapper object and is
											// copied into content_json before parsing, so the
											// parsed item carries it.
											content.put("content_downloaddate", onlyDownloadContent.optString("content_downloaddate"));
											DataVO vo = jsonServices.parseContent(AppState.getInstance().getContent().getMap(), content, content.optString("cid"), false, true, false, "","my_download_called");
											listDownloadedCids.add(vo.getCid());
										}
									}
								}
								// Delete the Extra Downloaded files
								Utils.deleteDownloadedFiles(LocalDataStore.getInstance().getExtraDownloadedFiles(context,listDownloadedCids));
								LocalDataStore.getInstance().deleteUnlistedSyncData(context, listDownloadedCids);
							}
						}
					}
				} catch (Exception ex) {
					Utils.logException(ex, "HitGetMyDownloadsTask", "Json Services");
				}
			}
			return resp;
		}

		@Override
		public void onPostExecute(String resp) {
			refreshDownloads(resp);
		}

		public void refreshDownloads(String response) {
			try{
				// The broadcast goes out for every result, including offline, timedout and null.
				Utils.sendLocalBroadcast("Update_DnldMngr_with_newcntnts", context, null);
			}catch (Exception e){};

		}

	}

	/**
	 * Shares a URL and title to the feed through Community.aspx and reports the outcome with
	 * toasts.
	 */
	private class ShareToFeedTask extends AsyncTask<String, String, String> {
		Context context;
		ShareToFeedVO feed;

		private ShareToFeedTask(Context context, ShareToFeedVO vo) {
			this.context = context;
			this.feed = vo;
		}

		@Override
		public void onPreExecute() {

			try {
				Toast.makeText(context, "Sharing your gum", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				// Do nothing
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (Utils.isNetworkAvailable(context)) {
				try {
					// build the request
					String did = AppState.getInstance().getDeviceId(context);
					String channel_id = LocalDataStore.getInstance().getChannelId(did, context);
					JSONObject jObj = new JSONObject();
					jObj.put("type", "share2Feed");
					JSONObject upObj = new JSONObject();
					upObj.put("uid", LocalDataStore.getInstance().getUserId(did));
					upObj.put("channel_id", channel_id);
					upObj.put("source_url", feed.getUrl());
					upObj.put("title", feed.getTitle());
					upObj.put("admin_message", "");
					upObj.put("share_from", "Android App");

					jObj.put("data", upObj);

					// send the json to server.
					JsonServices jserv = new JsonServices(context);
					result = jserv.sendApiRequest(jObj.toString(), "Community.aspx", 9066);
					// timedout, wrongsettings and offline all become null, so no toast is shown.
					if (result != null && !result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("wrongsettings") && !result.equalsIgnoreCase("offline")) {
						return result;
					} else {
						return null;
					}
				} catch (Exception ex) {
				}
			} else {
				// When offline, the notification is sent from the background thread, and the task
				// returns null.
				NotificationHelper.sendNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.no_connectivity), 25, 0, false, "");
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {

			handleShareResponse(result);

		}

		public void handleShareResponse(String result) {
			// activitydestroyed is skipped along with null.
			if (result != null && !result.equalsIgnoreCase("activitydestroyed")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("success")) {
						Toast.makeText(context, "Shared your gum successfully", Toast.LENGTH_LONG).show();
					} else {
						if (jsonObject.has("feed_json")) {
							Toast.makeText(context, "Shared your gum successfully", Toast.LENGTH_LONG).show();
						} else if (jsonObject.has("resp")) {
							String resp_code = jsonObject.optString("resp");
							// Code "2" means the item was already shared; any other code counts as
							// a failure.
							if (resp_code.equals("2")) {
								Toast.makeText(context, "Already shared your gum", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, "Problem in sharing your gum", Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(context, "Problem in sharing your gum", Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception jse) {
					Utils.logException(jse, "",
							"");
				}
			}
		}

	}

	/**
	 * Sends jsonData to endpoint. When refreshView is set, the local copy of the content is
	 * updated and the view refreshed before the request goes out.
	 */
	private class SendRequestTask extends AsyncTask<String, String, String> {
		private int requestType;
		private String jsonData;
		private String endpoint;
		private boolean refreshView;
		private Context context;

		private SendRequestTask(Context context, String jsonData, String endpoint, boolean refreshView, int requestType) {
			this.context = context;
			this.jsonData = jsonData;
			this.endpoint = endpoint;
			this.refreshView = refreshView;
			this.requestType = requestType;
		}

		@Override
		protected void onPreExecute() {
			if (refreshView) {
				// optString gives "" for a missing cid, so cid_str stays null only when jsonData
				// is not valid JSON.
				String cid_str = null;
				try {
					JSONObject jbObject = new JSONObject(jsonData);
					cid_str = jbObject.optString("cid");
				} catch (JSONException e) {
					Utils.logException(e, "", "");
				}
				if (cid_str != null) {
					DataVO dataVO = Utils.findContentById(cid_str, true);
					if (dataVO != null){
						LocalDataStore.getInstance().updateData(cid_str, dataVO);
					}
					DataVO visibleData = Utils.findContentById(cid_str, false);
					if (visibleData != null){
						Utils.sendLocalBroadcast("refresh_view", context, null);
					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				if (Utils.isNetworkAvailable(context)) {
					result = sendApiRequest(jsonData, endpoint, requestType);
					if (endpoint.equalsIgnoreCase("UserAccount.aspx")) {
						Bundle extras = new Bundle();
						// Any response containing "success" anywhere counts as success for the
						// accounts broadcast.
						if (result.contains("success")) {
							extras.putString("result", "success");
						} else {
							extras.putString("result", "error");
						}
						Utils.sendLocalBroadcast("action_accounts_update", context, extras);
					} else if (result != null && (result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("wrongsettings"))) {

						// Timed-out or misconfigured requests are stored with saveAccessRecord.
						// DeferredHits.aspx is excluded so its own payload is not stored again.
						if (!endpoint.equalsIgnoreCase("DeferredHits.aspx")) {
							Utils.saveAccessRecord(jsonData, endpoint, context);
						}
						// A null result makes handleResponse do nothing.
						return null;

					}
				} else {
					if (endpoint.equalsIgnoreCase("UserAccount.aspx")) {
						Bundle extras = new Bundle();
						extras.putString("result", "error");
						Utils.sendLocalBroadcast("action_accounts_update", context, extras);
					} else {
						if (!endpoint.equalsIgnoreCase("DeferredHits.aspx"))
							Utils.saveAccessRecord(jsonData, endpoint, context);
					}
				}
			} catch (Exception ex) {
				Utils.logException(ex, "", "");
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		protected void handleResponse(String result) {
			// Only DeferredHits.aspx responses are acted on; other endpoints are fire-and-forget
			// here.
			if (endpoint.equalsIgnoreCase("DeferredHits.aspx")) {

				if (result != null) {
					JSONObject jObj = null;
					try {
						jObj = new JSONObject(result);
					} catch (JSONException e) {
						Utils.logException(e, "", "");
					}
					if (jObj != null && jObj.has("success")) {
						// The stored pending records are cleared first, then the in-memory map,
						// and only when the server reports success.
						LocalDataStore.getInstance().clearPendingAccess();

						if (AppState.getInstance().pendingAccess != null) {
							AppState.getInstance().pendingAccess.getMap().clear();
							AppState.getInstance().setPendingAccess(null);
						}
					}
				}
			}
		}

	}

}
