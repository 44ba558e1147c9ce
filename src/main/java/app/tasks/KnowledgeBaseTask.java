/*
 * Downloads the knowledge base for the current user, applies it through JsonServices and reports
 * the outcome to the rest of the app with local broadcasts. doInBackground sends the request on
 * the passed service and applies the reply on a separate JsonServices instance under a class lock.
 * It calls handleKnowledgeBaseResponse itself, on the worker thread, before returning. The
 * isRunning flag is set in onPreExecute, replaced by the update's result and cleared for offline
 * or timedout, and it decides which finish broadcast is sent. onPostExecute only forwards to
 * onResultReceived, which has an empty body.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.db.LocalDataStore;
import app.storage.AppConfig;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.CategoryVO;

import org.json.JSONObject;

public class KnowledgeBaseTask extends AsyncTask<Void, Void, String> {
	
	Context context;
	private JsonServices service;
	JsonServices jsonService;
	private boolean isRunning = false;
	/**
	 * False unless the four-argument constructor sets it; it chooses between starting a background
	 * zip download and resetting the share URL.
	 */
	private boolean backgroundZip;
	/**
	 * True by default; when false, the category image preload at the end is skipped.
	 */
	private boolean cacheImages = true;
	
	public KnowledgeBaseTask(JsonServices service, Context context) {
		this.service = service;
		this.context = context;
		jsonService = new JsonServices(context);
	}
	
	public KnowledgeBaseTask(JsonServices service, Context context, boolean backgroundZip, boolean cacheImages) {
		this.service = service;
		this.context = context;
		jsonService = new JsonServices(context);
		this.backgroundZip = backgroundZip;
		this.cacheImages = cacheImages;
	}
	
	@Override
	public void onPreExecute(){
		// Runs on the main thread before the background work and clears the service's
		// categoryChanged flag.
		service.categoryChanged = false;
		isRunning = true;
	}

	@Override
	protected String doInBackground(Void... params) {

		if (Utils.isNetworkAvailable(context)) {
			String response = null;
			try {
				
				JSONObject userJson = Utils.buildUidJson(context);
				
				response = service.sendApiRequest(
						userJson.toString(),
						"GetKnowledgeBase.aspx",
						9065);
				Utils.logWithLevel("e", "KNOWLEDGE BASE RESPONSE: ", response);
				if(response != null && !response.equals("offline") && !response.equals("timedout")){
					JSONObject responseJson = new JSONObject(response);
					// One at a time with the app meta's update of the same meta (JsonServices.applyAppMeta).
					synchronized (JsonServices.class) {
						isRunning = jsonService.updateKnowledgeBase(responseJson, context);
					}
					// Set only after a reply was parsed and applied.
					AppState.getInstance().setFirstLaunch(false);
				}else{
					if (response != null && response.equals("offline")) {
						// The handler is called here and the method returns, so the marker cases
						// never reach the second handler call below.
						handleKnowledgeBaseResponse("offline");
						return "offline";
					} else if (response != null && response.equals("timedout")) {
						handleKnowledgeBaseResponse("timedout");
						return "timedout";
					}
				}
			}catch (Exception e) {
				Utils.logException(e, "HitKnowledgeBase", "JsonServices");
			}
			// Reached after a successful update, a null reply or an exception. With a null reply,
			// isRunning is still true from onPreExecute, so the finished broadcast is sent.
			handleKnowledgeBaseResponse(response);
			return response;
		}else{
			handleKnowledgeBaseResponse("offline");
			return "offline";
		}
	}

	public void handleKnowledgeBaseResponse(String response) {
		try{
				
				if(response != null && response.equals("offline")){
					// This method runs on the worker thread, so these two broadcasts are posted to
					// the main looper; the others below are sent directly from the calling thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Utils.sendLocalBroadcast("action_offline", context, (Bundle) null);
						}
						
					});
					isRunning = false;
				}else if(response != null && response.equals("timedout")){
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Utils.sendLocalBroadcast("action_timedout", context, (Bundle) null);
						}
					});
					isRunning = false;
				}else if(response != null){
						JSONObject knowledgebaseResponse = new JSONObject(response);
						
						if(knowledgebaseResponse.has("resp")){
							String errorResp = knowledgebaseResponse.optString("resp");
							// Codes 0 and 1 send knowledge-base-finished, and code 3 refreshes the
							// token and sets AppConfig.hasPermission; other codes send nothing
							// here.
							if(errorResp.equalsIgnoreCase("0") || errorResp.equalsIgnoreCase("1")){
								Utils.sendLocalBroadcast("action_knowledge_base_finished", context, (Bundle) null);
							}
							if (errorResp.equalsIgnoreCase("3")) {
								Utils.logWithLevel("e", "Token Expired",
										"Hitting Refresh Task:jsonService");
								JsonServices jsonServices = new JsonServices(context);
								jsonServices.startRefresh(context, false,null);
								AppConfig.hasPermission = true;
							}
						}else{
							if(backgroundZip)
								Utils.sendLocalBroadcast("action_start_background_zip_download", context, (Bundle) null);
							else{
								AppState.getInstance().setShareUrl("");
								AppState.getInstance().setPendingAccess(LocalDataStore.getInstance().getPendingAccess());
							}
						}
				}
				
				// For example, a parsed reply that updateKnowledgeBase reported as false leads to
				// homescreen_not_refreshed, as do offline and timedout.
				if(isRunning){
					Utils.sendLocalBroadcast("action_hit_knowledgebase_task_finished", context, (Bundle) null);
					
				}else{
					Utils.sendLocalBroadcast("homescreen_not_refreshed", context, (Bundle) null);
				}
				
		}catch(Exception e){
			// On any exception the finished broadcast is sent, whatever isRunning holds.
			Utils.sendLocalBroadcast("action_hit_knowledgebase_task_finished", context, (Bundle) null);
			Utils.logException(e, "onPostExecute", "HitGetKnowledgebaseTask");
		}
		// Runs after success and failure alike; the preload is queued on AsyncTask's shared
		// executor and requests each category image at 500 by 500.
		if(cacheImages)
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					if(Utils.categoryList.size()>0){
						for(int cnt=0;cnt<Utils.categoryList.size();cnt++){
							try {
								CategoryVO category = Utils.categoryList.get(cnt);
								if(category!=null&&category.getImageUrl()!=null){
								  com.bumptech.glide.Glide.with(context).load(category.getImageUrl()).preload(500, 500);
								}
							} catch (Exception e) {
								Utils.logException(e, "onPostExecute", "HitGetKnowledgebaseTask");
							}
						}
					}
				}
			});
	}

	public void onResultReceived(String response) {
		
	}

	@Override
	public void onPostExecute(String result){
		 onResultReceived(result);
	}

}
