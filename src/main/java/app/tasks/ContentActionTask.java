/*
 * Fetches one content item by id from the server in the background and, on the main thread, parses
 * it, stores it as the previous data and displays it in the activity. doInBackground returns the
 * reply or the markers "offline" and "timedout", and showContentFromResponse acts only on a reply
 * that carries content_json. Both the request and the parsing go through the activity's apiClient
 * field.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.VideoScreenActivity;

import org.json.JSONObject;

public class ContentActionTask extends AsyncTask<Void, Void, String>{
	
	String contentId = "";
	Context context;
	private VideoScreenActivity activity;
	public ContentActionTask(VideoScreenActivity activity, Context context,String contentId){
		this.activity = activity;
		this.context = context;
		this.contentId = contentId;
	}
	@Override
	public void onPreExecute(){
		
	}

	@Override
	public void onPostExecute(String response){
		
		showContentFromResponse(response);
	}
	
	@Override
	protected String doInBackground(Void... params) {
		
		if (Utils.isNetworkAvailable(context)) {
			String response = null;
			try {
				
				// The request body is the short JSON built from the context and contentId.
				response = activity.apiClient.sendApiRequest(
						Utils.buildShortJson(context,contentId).toString(),
						"contentaction.aspx",9065);
				if (response != null && !response.equals("offline")
						&& !response.equals("timedout")) {
					return response;
					
				} else {
					if (response != null && response.equals("offline")) {
						return "offline";
					} else if (response != null && response.equals("timedout")) {
						return "timedout";
					}
				}
			} catch (Exception e) {
				Utils.logException(e, "", "");
			}
			// Reached only when the send threw or returned null, so the result is null in both
			// cases and showContentFromResponse then does nothing.
			return response;
		}else{
			return "offline";
		}
	}

	public void showContentFromResponse(String response) {
		
		try {
			if (response != null && response.equals("offline")) {

			} else if (response != null && response.equals("timedout")) {

			} else if (response != null) {
				try {
					JSONObject contentResponse = new JSONObject(response);

					// A reply with resp is read but not acted on; only content_json leads to a
					// display.
					if (contentResponse.has("resp")) {

							contentResponse.optString("resp");
					} else if (contentResponse.has("content_json")) {

						// The cid inside content_json goes to parseContent with the current
						// content map. The parsed item becomes the previous data before
						// displayContent shows it.
						JSONObject dataObj = contentResponse.getJSONObject("content_json");
						
						activity.otherItemData = activity.apiClient.parseContent(AppState.getInstance().getContent().getMap(),
								dataObj, dataObj.optString("cid"), false,
								true, false, "", "Push_Notification_Content_Showing");
						
						AppState.getInstance().setPreviousData(activity.otherItemData);

						activity.displayContent();
					}
				} catch (Exception e) {
					Utils.logException(e, "", "");
				}
			}
		} catch (Exception e) {

		}
	}
}
