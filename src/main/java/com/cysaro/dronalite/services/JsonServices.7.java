package com.cysaro.dronalite.services;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.icicipru.iSmartQuotes.R;

import app.config.ApiConstants;
import app.db.LocalDataStore;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonServices extends Observable
{
	public static Boolean forceRefresh=false;

	private Context context;
	private String logTag=JsonServices.class.getSimpleName();
	boolean flag=false;
	private boolean busy;	
	/**
	 * Maps a type suffix to an environment slot: "" sets prod, "_beta" sets beta, "_dev" sets dev.
	 * Any other suffix leaves the category untouched. A null detailJson stores null in the chosen
	 * slot.
	 */
	private void applyCategoryByType(CategoryVO category, JSONObject detailJson, String type)
	{
		switch (type) {
			case "":
				category.setProdDetailsVO(parseCategory(detailJson));
				break;
			case "_beta":
				category.setBetaDetailsVO(parseCategory(detailJson));
				break;
			case "_dev":
				category.setDevDetailsVO(parseCategory(detailJson));
				break;
		}
	}

	/**
	 * Returns null for null input. Missing string fields become empty strings through optString,
	 * so later equalsIgnoreCase calls on them cannot hit null. The zip size is set only when
	 * "package_size" is present, so an absent size keeps the CategoryVO default.
	 */
	private CategoryVO parseCategory(JSONObject detailJson)
	{
		CategoryVO category=null;
		if(detailJson!=null)
		{
			category = new CategoryVO();
			String catDetailAction_url = detailJson.optString("action_url");
			String detailVersion_code = detailJson.optString("version_code");
			String cat_modify_date = detailJson.optString("modified_date");
			String package_checksum = detailJson.optString("package_checksum");
			String zip_version_type = detailJson.optString("version_type");

			category.setDesignation(catDetailAction_url);
			category.setZipVersionCode(detailVersion_code);
			category.setCat_modify_date(cat_modify_date);
			category.setPackage_checksum(package_checksum);
			category.setZipDownloadType(zip_version_type);
			if (detailJson.has("package_size")) {
				category.setZipSize(detailJson.optInt("package_size"));
			}
		}

		return category;
	}

	private boolean isCategoryChanged(CategoryVO map, JSONObject catDetailsJson)
	{
		CategoryVO categoryMap_itr =map;
		CategoryVO newCat =new CategoryVO();
		parseEnvList(newCat, catDetailsJson);

		CategoryVO prodCategoryVO = categoryMap_itr.getProdDetailsVO();
		CategoryVO betaCategoryVO = categoryMap_itr.getBetaDetailsVO();
		CategoryVO devCategoryVO = categoryMap_itr.getDevDetailsVO();

		CategoryVO newProdCategoryVO = newCat.getProdDetailsVO();
		CategoryVO newBetaCategoryVO = newCat.getBetaDetailsVO();
		CategoryVO newDevCategoryVO = newCat.getDevDetailsVO();

		// True as soon as any environment pair passes hasSameModifyDate. Evaluation
		// short-circuits, so later pairs are not compared once one matches.
		return hasSameModifyDate(prodCategoryVO, newProdCategoryVO) ||
				hasSameModifyDate(betaCategoryVO, newBetaCategoryVO) ||
				hasSameModifyDate(devCategoryVO, newDevCategoryVO);
	}

	/**
	 * Both null gives false and exactly one null gives true. When both are present it compares the
	 * modify dates ignoring case. A null date on the stored side would throw here.
	 */
	private boolean hasSameModifyDate(CategoryVO categoryVO, CategoryVO newCategoryVO) {
		boolean result;
		if (categoryVO != null && newCategoryVO != null) {
			result=categoryVO.getCat_modify_date().equalsIgnoreCase(newCategoryVO.getCat_modify_date());
		} else result = (categoryVO != null) || (newCategoryVO != null);
		return result;
	}

	/**
	 * Carries the stored download state from target onto the freshly parsed source. While a
	 * download is still pending, the earlier old version is kept, so the version being replaced is
	 * not overwritten by one never installed.
	 */
	private void copyZipState(CategoryVO source, CategoryVO target, String type, String catId) {
		if (source != null && target != null) {
			source.setZip_download_count(target.getZip_download_count());
			source.setNewVersion(target.isNewVersion());
			if(target.isDownloadZip()) source.setOldZipVersionCode(target.getOldZipVersionCode());
			else source.setOldZipVersionCode(target.getZipVersionCode());
			source.setDownloadZip(target.isDownloadZip());
		}
	}

	// Marks the source category for a new zip download when its version differs from the target's
	private boolean hasZipVersionChanged(CategoryVO source, CategoryVO target) {
		// The outcomes are: both present with differing versions gives true; source null with
		// target present gives false; target null gives true. When both are null it is also true,
		// but nothing is marked because source is null.
		boolean hasZipChanged=false;
		if (source != null && target != null) {
			if (!source.getZipVersionCode().equalsIgnoreCase(target.getZipVersionCode())) {
				hasZipChanged = true;
				Utils.logWithLevel("e","Download zip version","version is different");
				if(target.isDownloadZip()) source.setOldZipVersionCode(target.getOldZipVersionCode());
				else source.setOldZipVersionCode(target.getZipVersionCode());
				// Category "0" always records the target's current version as old, overriding the
				// pending-download rule above.
				if(source.getCategoryId().equals("0")) source.setOldZipVersionCode(target.getZipVersionCode());
			}
		} else if (target != null) {
			hasZipChanged = false;
		} else hasZipChanged = true;

		if(hasZipChanged && source != null)
		{
			source.setDownloadZip(true);
			source.setNewVersion(true);
		}
		return hasZipChanged;
	}

	private void markDownloadZip(CategoryVO category ) {
		if (category != null)
		{
			category.setDownloadZip(true);
		}
	}

	public void submitNotificationAction(Context context,int notificationId,String notificationId_,String action_id,String user_input,boolean finishOnSuccess,boolean invokeHandledByService,ProgressBar progressBar,boolean suppressErrorToast)
	{
		Utils.logWithLevel("d","Notification Actions","submitNotificationAction called");
		NotificationActionTask task=new NotificationActionTask(context,notificationId,notificationId_,action_id,user_input,finishOnSuccess,invokeHandledByService,progressBar,suppressErrorToast);
		task.execute();
	}

	public class NotificationActionTask extends AsyncTask<Void,Void,Void>
	{
		int notificationId;
		Context context;
		String notificationId_;
		String action_id;
		String user_input;
		boolean finishOnSuccess;
		boolean invokeHandledByService;
		ProgressBar progressBar;
		boolean suppressErrorToast;
		NotificationActionTask(Context context,int notificationId,String notificationId_,String action_id,String user_input,boolean finishOnSuccess,boolean invokeHandledByService,ProgressBar progressBar,boolean suppressErrorToast)
		{
			this.context=context;
			this.notificationId=notificationId;
			this.notificationId_=notificationId_;
			this.action_id=action_id;
			this.user_input=user_input;
			this.finishOnSuccess=finishOnSuccess;
			this.invokeHandledByService=invokeHandledByService;
			this.progressBar=progressBar;
			this.suppressErrorToast=suppressErrorToast;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(finishOnSuccess,progressBar);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String user_id;

			JSONObject MainObj = new JSONObject();
			try
			{
				// The user id is read before the existence check, so it is sent even when no
				// device row exists. The title is updated only when the row exists.
				user_id=LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
				if (LocalDataStore.getInstance().existsInTable(AppState.getInstance().getDeviceId(context), "user_id_table", "device_id")) {
					user_id = LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
					AppState.getInstance().setTitle(user_id);
				}
				MainObj.put("type", "openedNotificationDetails");
				JSONObject detailObj = new JSONObject();
				detailObj.put("noti_id", notificationId_);
				detailObj.put("user_id", user_id);
				detailObj.put("action_id", action_id);
				detailObj.put("user_input", user_input);
				MainObj.put("data", detailObj);
			} catch (JSONException e) {
				Utils.logException(e,"","");
			}

			JsonServices apiCommunicator=new JsonServices(context);
			String response;
			try{
				response = apiCommunicator.sendApiRequest(MainObj.toString(),"UserNotificationSubmit.aspx",9099);
				// Progress is hidden once a response arrives, before parsing, so it disappears on
				// both the success and the parse-failure path.
				hideProgress(finishOnSuccess,progressBar);
				JSONObject jsonobj = new JSONObject(response);
				String success = jsonobj.optString("success");
				// Only a "success" value of exactly "1" counts. A missing field reads as empty and
				// takes the failure path.
				if (success.equals("1")) {
					if(invokeHandledByService)
					{
						NotificationActionInvokerService.cancelNotification(context,notificationId);
					}
					if(finishOnSuccess)
					{
						((Activity) context).finish();
					}
				} else {
					showFailureAndFinish(finishOnSuccess,suppressErrorToast);
					Utils.logWithLevel("e","Notification action","Something went wrong");
				}
			}
			catch (JSONException e) {
				hideProgress(finishOnSuccess,progressBar);
				showFailureAndFinish(finishOnSuccess,suppressErrorToast);
				Utils.logWithLevel("e","exception in notification action",e.getMessage());
			}
			return null;
		}
	}

	/**
	 * Uses this instance's context field, not the task's context. Nothing happens unless
	 * finishOnSuccess is true, and then that context must be an Activity. The toast is posted to
	 * the UI thread because this runs from doInBackground.
	 */
	private void showFailureAndFinish(final boolean finishOnSuccess, boolean suppressErrorToast)
	{
		if(finishOnSuccess)
		{
			if(!suppressErrorToast)
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, R.string.something_went_wrong,Toast.LENGTH_SHORT).show();
					}
				});
			((Activity) context).finish();
		}
	}

	/**
	 * Acts only when finishOnSuccess is true. A null ProgressBar is ignored on the UI thread.
	 */
	private void showProgress(final boolean finishOnSuccess, final ProgressBar progress)
	{
		if(finishOnSuccess)
		{
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progress!=null)progress.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	private void hideProgress(final boolean finishOnSuccess,final ProgressBar progress)
	{
		if(finishOnSuccess)
		{
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progress!=null)progress.setVisibility(View.GONE);
				}
			});
		}
	}

	private class PushRegisterTask extends AsyncTask<String, String, String> {

		JsonServices command;
		Context context;
        String registerationID;
		public PushRegisterTask(Context context, String registerationID) {
			this.command = new JsonServices(context);
			this.context = context;
			this.registerationID=registerationID;
		}

		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			return sendRegistration(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onRegistered(result);
		}

		@Override
		protected void onProgressUpdate(String... params) {
			onProgress(params);
		}

		protected void onProgress(String... params) {
		}

		protected void onRegistered(String result) {
			try {
				// Any response containing the substring "success" stores the registration id for
				// this device. A null result, which happens when offline or on an exception,
				// stores nothing.
				if (result != null && result.contains("success")) {
					LocalDataStore.getInstance().updateColumn(AppState.getInstance().getDeviceId(context), registerationID, "user_id_table",
							"registration_id","device_id");
				}
			} catch (Exception e) {
				Utils.logException(e,"onPostExecute","PushRegisterTask");
			}

		}
		protected String sendRegistration(String... mesg) {

			String res = null;
			String user_id;
			try {
				user_id = LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
				if (LocalDataStore.getInstance().existsInTable(AppState.getInstance().getDeviceId(context), "user_id_table", "device_id")) {
					user_id = LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
					AppState.getInstance().setTitle(user_id);
				}

				JSONObject mainObj = new JSONObject();
				JSONObject detailObj = new JSONObject();
				mainObj.put("type", "androidGCMPush");
				detailObj.put("uid", user_id);
				detailObj.put("device_id", AppState.getInstance().getDeviceId(context));
				detailObj.put("push_token",mesg[0]);
				detailObj.put("push_type", "GCM");
				mainObj.put("data", detailObj);
				String regis = mainObj.toString();
				Utils.logWithLevel("e", "Push Notification:", "Reguster Task Request Json" + regis);
				// When offline, no request is sent and res stays null.
				if (Utils.isOnline(context)) {
					res = command.registerPushToken(regis, context,AppState.getInstance().getDeviceId(context)).toString();
					Utils.logWithLevel("e", "Push Notification", "Response" + res);
				}

			} catch (Exception e) {
				Utils.logException(e, "", "");
			}
			return res;

		}
	}

	private class AppMetaTask extends AsyncTask<Void, Void, String> {

		JsonServices api;
		Context context;

		private AppMetaTask(Context context, boolean needToRefresh) {
			this.context = context;

			api = new JsonServices(this.context);
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... empty) {
			return fetchAppMeta(empty);
		}

		@Override
		public void onPostExecute(String response) {
			onAppMetaFetched(response);
		}

		protected String fetchAppMeta(Void... empty) {
			// "offline" is returned as a sentinel without calling the server.
			if(!Utils.isOnline(context))return "offline";
				String response = null;
				try {
					response = api.sendApiRequest(buildUidPayload(context).toString(), "GetAppMeta.aspx", 9065);
					// The "offline" and "timedout" sentinels skip parsing but still reach the
					// access-interval save and applyAppMeta.
					if(response != null && !response.equalsIgnoreCase("offline") && !response.equalsIgnoreCase("timedout")){
						JSONObject app_meta_json = new JSONObject(response);
						// The lock state is cleared before the response is read, so a lock stays
						// applied only if this response asks for it again.
						AppUiUtils.resetLockState();
						JSONObject rawappMetaJson=app_meta_json.optJSONObject("app_meta");
						// Both the raw app_meta block and the in-memory meta must exist. Otherwise
						// the stored meta and caches are left as they are.
						if(rawappMetaJson!=null && AppState.getInstance().getMeta()!=null) {
							MetaVO metaVO=LocalDataStore.getInstance().getMetaData();
							// Rebuilds only when the server's modify_date differs from the stored
							// timestamp. The raw app meta is deleted before the new copy is
							// inserted, and raw inbox data is cleared with it.
							if(!rawappMetaJson.optString("modify_date").equalsIgnoreCase(metaVO.getApplicationVO().getTimestamp())) {
								AppVO appVO = Utils.parseAppMeta(app_meta_json, context, metaVO);
								AppState.getInstance().getMeta().setApplicationVO(appVO);
								LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());

								LocalDataStore.getInstance().deleteRawAppMeta();
								LocalDataStore.getInstance().deleteRawInboxData();
								LocalDataStore.getInstance().insertRawAppMeta(app_meta_json);
							}
							AppState.getInstance().setAdsEnabled(true);
						}

						if(app_meta_json.has("resp")) {
							// resp "3" with sub_code "AL" locks the account. Any other sub_code
							// under "3" sets hasPermission and starts a refresh.
							if(app_meta_json.optString("resp").equalsIgnoreCase(String.valueOf(3))) {
								if(app_meta_json.optString("sub_code").equals("AL")) {
									AppUiUtils.reportAccountLock(app_meta_json.optString("lock_msg"),app_meta_json.optString("info_url"),
											app_meta_json.optString("img_url"),app_meta_json.optString("action_button_text"));
									AppUiUtils.lockAccount(context);
								}else {
									Utils.logWithLevel("e", "Token Expired", "Hitting Refresh Task:jsonService");
									JsonServices apiServices = new JsonServices(context);
									ApiConstants.hasPermission = true;
									apiServices.startRefresh(context, false, null);
								}
							}
						}
					}
					// Skipped when an exception occurs above.
					LocalDataStore.getInstance().saveAccessIntervalDay(context, 2);
				} catch (Exception e) {
					// On error, applyAppMeta still runs with whatever response was received,
					// possibly null, and that response is returned.
					Utils.logErrorWithCode(9077, "Error in Hit App Meta SplashScreen: GetAppMeta.aspx  " + e.toString(), AppState.getInstance().getDeviceId(context), context, e);
					applyAppMeta(response, api);
					return response;
				}
				applyAppMeta(response, api);
				return response;
		}
		public void onAppMetaFetched(String response) {
		}
	}


	public class MigrationTask extends AsyncTask<Void, Void, String> {

		JsonServices api;
		Context context;

		private MigrationTask(Context context) {
			this.context = context;
			api = new JsonServices(this.context);
		}

		@Override
		public void onPreExecute() {


		}

		@Override
		protected String doInBackground(Void... empty) {
			return fetchMigratedContent(empty);
		}

		@Override
		public void onPostExecute(String response) {

			onMigrationFetched(response);
		}

		/**
		 * Each branch returns the response unchanged. An exception is swallowed, and the last
		 * value of response, possibly null, is returned.
		 */
		protected String fetchMigratedContent(Void... empty) {
			if(!Utils.isOnline(context))return "offline";
				String response = null;
				try {

					response = sendApiRequest(Utils.buildMigratedContentJson(context).toString(), "contentaction.aspx", 9065);
					if (response != null && !response.equals("offline") && !response.equals("timedout")) {
						return response;
					}else if(response != null && response.equals("offline")) {
						return "offline";
					}else if(response != null && response.equals("timedout")) {
						return "timedout";
					}else return response;

				} catch (Exception e) {
				}
			return	response;
		}

		public void onMigrationFetched(String response) {
			try{
				// The "offline" and "timedout" sentinels become system notifications. A null
				// response shows nothing and only sends the final broadcast.
				if(response != null && response.equals("offline") ) {
					NotificationHelper.sendNotification(
							context,
							context.getResources().getString(
									R.string.systemmessage),
							context.getResources().getString(
									R.string.no_connectivity), 1, 0,false,"");
				}else if(response != null && response.equals("timedout") ) {
					NotificationHelper.sendNotification(
							context,
							context.getResources().getString(
									R.string.systemmessage),
							context.getResources().getString(
									R.string.connection_timeout_exception), 1, 0,false,"");
				}else if(response != null ) {
					try {
						JSONObject mainjsonobject = new JSONObject(response);

						if (mainjsonobject.has("resp")) {
							// Only resp codes "0", "1" and "2" show a message. Other codes are
							// silently ignored.
							String resp_code = mainjsonobject.optString("resp");
							if (resp_code
									.equalsIgnoreCase("0")) {
								NotificationHelper.sendNotification(
										context,
										context.getResources().getString(
												R.string.systemmessage),
										context.getResources().getString(
												R.string.server_exception), 1,
										0,false,"");

							}else if (resp_code
									.equalsIgnoreCase("1")) {
								NotificationHelper.sendNotification(
										context,
										context.getResources().getString(
												R.string.systemmessage),
										context.getResources().getString(
												R.string.invalid_request), 1,
										0,false,"");

							}else if (resp_code
									.equalsIgnoreCase("2")) {
								String usemailidtobeshowed=AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();

								String contentBase = context
										.getResources().getString(
												R.string.user_not_found);
								// An empty support email falls back to default_support_id. A null
								// email throws, and the inner catch logs it.
								if(!usemailidtobeshowed.isEmpty() && !usemailidtobeshowed.equals("")) {
									contentBase = contentBase +usemailidtobeshowed;
								}
								else
									contentBase = contentBase +context.getResources().getString(R.string.default_support_id);


								NotificationHelper.sendNotification(
										context,
										context.getResources().getString(
												R.string.systemmessage),
										contentBase, 1,
										0,false,"");
							}

						}else if(mainjsonobject.has("content_list")){

							JSONArray mainJsonArray = mainjsonobject
									.optJSONArray("content_list");

							// getJSONObject throws when an item lacks "content_json". That stops
							// the loop, and the deletion and migration-done flag below are
							// skipped. A non-array "content_list" yields null and also lands in
							// the catch.
							for (int ca_count = 0; ca_count < mainJsonArray
									.length(); ca_count++) {
								JSONObject jsonobj = mainJsonArray
										.getJSONObject(ca_count);

								JSONObject contentObj = jsonobj
										.getJSONObject("content_json");

								String oldContentId = jsonobj.optString("old_cid");
								String contentId = jsonobj.optString("cid");

								// These are set before each parseContent call, so each item is
								// parsed with its own ids in AppState.
								AppState.getInstance().setCampaignId(oldContentId);
								AppState.getInstance().setCampaignName(contentId);
								api.parseContent(AppState.getInstance().getContent().getMap(), contentObj,
										contentObj.optString("cid"), false,
										true, false, "","Migration_Action_Received");

							}

							// Old data is deleted only after every item has parsed, then the
							// migration-done flag is saved.
							LocalDataStore.getInstance().deleteOldDataOnMigration(context);
							AppState.getInstance().getMeta().setMigrationDone(true);
							LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
							Toast.makeText(context,"Migration Done Successfully",Toast.LENGTH_SHORT).show();

						}

					} catch (Exception e) {

						Utils.logErrorWithCode(9085,
								"Error in PostExecute HitGetMigratedContentInfoTask JsonServices :UserAccount.aspx"
										+ e.toString(), AppState
										.getInstance().getDeviceId(context), context, e);
						Utils.logException(e,"","");
						Utils.appendMigrationInfo("Error in PostExecute HitGetMigratedContentInfoTask JsonServices :"+e.getMessage());
					}
				}
			}catch(Exception e){

			}
			// Sent on every path, including failures and null responses, so the waiting screen is
			// always told to finish.
			Utils.sendLocalBroadcast("migration_done_finish_splash",context,(Bundle) null);
		}

	}


}
